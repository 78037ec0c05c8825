package com.prideren.app.models.sub_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.dynamic.ImageFieldItem;

/**
 * A photo the user gives for one image field of a template: the picked local uri and, once
 * uploaded, its storage uri. writeToParcel and the Parcel constructor list the fields in the same
 * order.
 */
public class ImageItem implements Parcelable {

    /**
     * The fieldName of the ImageFieldItem this photo fills.
     */
    public String fieldName;
    public String hint;
    public String localUri;
    public String firebaseUri;
    public int aspectRatioX;
    public int aspectRatioY;

    public ImageItem() {
    }

    /**
     * An empty slot for the given image field, with its name, hint and aspect ratio.
     */
    public ImageItem(ImageFieldItem field) {
        this.fieldName = field.fieldName;
        this.hint = field.hint;
        this.aspectRatioX = field.aspectRatioX;
        this.aspectRatioY = field.aspectRatioY;
    }

    protected ImageItem(Parcel in) {
        fieldName = in.readString();
        hint = in.readString();
        localUri = in.readString();
        firebaseUri = in.readString();
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeString(hint);
        dest.writeString(localUri);
        dest.writeString(firebaseUri);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
