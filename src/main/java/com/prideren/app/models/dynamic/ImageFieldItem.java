package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import m8.c_2;

/**
 * An image slot in a template. The Parcel constructor must read the fields in the order
 * writeToParcel writes them. RegionalImageFieldItem reuses this block through super.
 */
public class ImageFieldItem implements Parcelable {

   @c_2(value = "id") public int id;
   @c_2(value = "field_name") public String fieldName;
   @c_2(value = "title") public String title;
   @c_2(value = "hint") public String hint;
   @c_2(value = "hint_image") public String hintImage;
   @c_2(value = "resolution") public String resolution;
   /**
    * The aspect ratio is held as two ints, for example 16 and 9 for a 16:9 shape.
    */
   @c_2(value = "aspect_ratio_x") public int aspectRatioX;
   @c_2(value = "aspect_ratio_y") public int aspectRatioY;
   @c_2(value = "description1") public TextFieldItem description1;
   @c_2(value = "description2") public TextFieldItem description2;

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
      // writeParcelable records the concrete class, so a RegionalTextFieldItem description comes
      // back as itself. A null description stays null.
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
