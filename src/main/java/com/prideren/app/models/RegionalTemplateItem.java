/*
 * Template model with language-specific variants. Gson fills the regional fields from the JSON
 * keys named in @SerializedName, and the rest comes from TemplateItem. For parcelling,
 * writeToParcel first calls the superclass and then writes a fixed sequence of inherited fields.
 * The Parcel constructor calls super(in) and reads back in the same sequence, and its own CREATOR
 * makes unparcelling produce this subclass.
 */
package com.prideren.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.dynamic.RegionalImageFieldItem;
import com.prideren.app.models.dynamic.RegionalTextFieldItem;
import com.prideren.app.models.dynamic.TextFieldItem;
import com.prideren.app.models.sub_models.RegionalValueItem;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class RegionalTemplateItem extends TemplateItem implements Parcelable {

    /**
     * Filled from the supported_languages JSON array. It stays null when the key is absent.
     */
    @SerializedName("supported_languages")
    public String[] supportedLanguages;

    /**
     * The two regional lists hold the language-specific image and text field items, filled from
     * their JSON arrays.
     */
    @SerializedName("regional_images")
    public ArrayList<RegionalImageFieldItem> regionalImages;

    @SerializedName("regional_text_fields")
    public ArrayList<RegionalTextFieldItem> regionalTextFields;

    /**
     * The video id, thumbnail and preview image each come as a RegionalValueItem object from the
     * JSON.
     */
    @SerializedName("regional_video_id")
    public RegionalValueItem regionalVideoId;

    @SerializedName("regional_thumbnail")
    public RegionalValueItem regionalThumbnail;

    @SerializedName("regional_preview_image")
    public RegionalValueItem regionalPreviewImage;

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first. The constructor's super(in) consumes exactly that part
        // before this class's reads begin, so the two call sites must stay in step.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.message);
        dest.writeInt(this.priority);
        // writeStringArray records the length, or a null marker, and createStringArray rebuilds
        // the array from it.
        dest.writeStringArray(this.tags);
        dest.writeInt(this.categoryId);
        dest.writeString(this.category);
        dest.writeString(this.subCategory);
        dest.writeString(this.thumbnail);
        dest.writeString(this.previewImage);
        dest.writeString(this.videoId);
        dest.writeString(this.videoSource);
        dest.writeByte(this.freeTemplate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBrideFirstOption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowPayment ? (byte) 1 : (byte) 0);
        dest.writeInt(this.suggestionId);
        dest.writeString(this.suggestionMessage);
        dest.writeByte(this.isProVersion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEliteVersion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.convertToTitleCase ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalPhotos);
        dest.writeByte(this.portraitOrientation ? (byte) 1 : (byte) 0);
        dest.writeString(this.pricingId);
        // The two lists are written as typed lists and read back with TextFieldItem.CREATOR and
        // ImageFieldItem.CREATOR.
        dest.writeTypedList(this.textFields);
        dest.writeTypedList(this.images);
    }

    /**
     * A no-argument constructor, which Gson uses when it creates instances from JSON.
     */
    public RegionalTemplateItem() {
    }

    protected RegionalTemplateItem(Parcel in) {
        // Java requires super(in) first. It advances the parcel past the superclass data, so the
        // reads below start where this class's writes began.
        super(in);
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.message = in.readString();
        this.priority = in.readInt();
        this.tags = in.createStringArray();
        this.categoryId = in.readInt();
        this.category = in.readString();
        this.subCategory = in.readString();
        this.thumbnail = in.readString();
        this.previewImage = in.readString();
        this.videoId = in.readString();
        this.videoSource = in.readString();
        this.freeTemplate = in.readByte() != 0;
        this.hasWatermark = in.readByte() != 0;
        this.hasBrideFirstOption = in.readByte() != 0;
        this.allowPayment = in.readByte() != 0;
        this.suggestionId = in.readInt();
        this.suggestionMessage = in.readString();
        this.isProVersion = in.readByte() != 0;
        this.isEliteVersion = in.readByte() != 0;
        this.convertToTitleCase = in.readByte() != 0;
        this.totalPhotos = in.readInt();
        this.portraitOrientation = in.readByte() != 0;
        this.pricingId = in.readString();
        this.textFields = in.createTypedArrayList(TextFieldItem.CREATOR);
        this.images = in.createTypedArrayList(ImageFieldItem.CREATOR);
    }

    /**
     * Declaring CREATOR here, instead of inheriting the parent's, makes a parcelled
     * RegionalTemplateItem come back as this subclass rather than as a plain TemplateItem.
     */
    public static final Parcelable.Creator<RegionalTemplateItem> CREATOR = new Parcelable.Creator<RegionalTemplateItem>() {
        @Override
        public RegionalTemplateItem createFromParcel(Parcel source) {
            return new RegionalTemplateItem(source);
        }

        @Override
        public RegionalTemplateItem[] newArray(int size) {
            return new RegionalTemplateItem[size];
        }
    };
}
