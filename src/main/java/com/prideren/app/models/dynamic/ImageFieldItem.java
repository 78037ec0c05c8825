/*
 * Describes one image input of a template, which Gson reads from JSON and which travels between
 * Android components as a Parcelable. It has two optional TextFieldItem captions. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageFieldItem implements Parcelable {

   @SerializedName(value = "id") public int id;
   @SerializedName(value = "field_name") public String fieldName;
   @SerializedName(value = "title") public String title;
   @SerializedName(value = "hint") public String hint;
   @SerializedName(value = "hint_image") public String hintImage;
   @SerializedName(value = "resolution") public String resolution;
   /**
    * The aspect ratio is kept as two separate integers, for example 4 and 3 for 4:3, and is not
    * reduced or checked here.
    */
   @SerializedName(value = "aspect_ratio_x") public int aspectRatioX;
   @SerializedName(value = "aspect_ratio_y") public int aspectRatioY;
   @SerializedName(value = "description1") public TextFieldItem description1;
   @SerializedName(value = "description2") public TextFieldItem description2;

   public ImageFieldItem() {
   }

   protected ImageFieldItem(Parcel in) {
      id = in.readInt();
      fieldName = in.readString();
      title = in.readString();
      hint = in.readString();
      hintImage = in.readString();
      resolution = in.readString();
      aspectRatioX = in.readInt();
      aspectRatioY = in.readInt();
      // readParcelable rebuilds whatever class writeParcelable recorded, so a
      // RegionalTextFieldItem caption comes back as one. A null caption comes back null.
      description1 = in.readParcelable(TextFieldItem.class.getClassLoader());
      description2 = in.readParcelable(TextFieldItem.class.getClassLoader());
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(fieldName);
      dest.writeString(title);
      dest.writeString(hint);
      dest.writeString(hintImage);
      dest.writeString(resolution);
      dest.writeInt(aspectRatioX);
      dest.writeInt(aspectRatioY);
      // writeParcelable writes the caption's class name before its fields, which lets the reader
      // choose the matching CREATOR.
      dest.writeParcelable(description1, flags);
      dest.writeParcelable(description2, flags);
   }

   public static final Creator<ImageFieldItem> CREATOR = new Creator<ImageFieldItem>() {
      @Override
      public ImageFieldItem createFromParcel(Parcel in) {
         return new ImageFieldItem(in);
      }

      @Override
      public ImageFieldItem[] newArray(int size) {
         return new ImageFieldItem[size];
      }
   };
}
