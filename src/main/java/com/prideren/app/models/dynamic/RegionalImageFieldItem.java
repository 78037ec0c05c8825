/*
 * Extends an image field with regional versions of its hint and hint image, each a
 * RegionalValueItem, and keeps them through Parcel round trips. The Parcel layout is the
 * ImageFieldItem fields, then the two regional values, then the ImageFieldItem fields once more.
 * The constructor must read back in that same sequence.
 */
package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.sub_models.RegionalValueItem;

import com.google.gson.annotations.SerializedName;

public class RegionalImageFieldItem extends ImageFieldItem implements Parcelable {

   @SerializedName(value = "regional_hint") public RegionalValueItem regionalHint;
   @SerializedName(value = "regional_hint_image") public RegionalValueItem regionalHintImage;

   public RegionalImageFieldItem() {
   }

   protected RegionalImageFieldItem(Parcel in) {
      // super(in) consumes the first copy of the base fields and leaves the stream at the regional
      // values. The later reads then overwrite the same fields with the second copy.
      super(in);
      regionalHint = in.readParcelable(RegionalValueItem.class.getClassLoader());
      regionalHintImage = in.readParcelable(RegionalValueItem.class.getClassLoader());
      // The base fields are stored a second time after the regional values
      id = in.readInt();
      fieldName = in.readString();
      title = in.readString();
      hint = in.readString();
      hintImage = in.readString();
      resolution = in.readString();
      aspectRatioX = in.readInt();
      aspectRatioY = in.readInt();
      description1 = in.readParcelable(TextFieldItem.class.getClassLoader());
      description2 = in.readParcelable(TextFieldItem.class.getClassLoader());
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The base class writes its fields first, which matches the super(in) call that opens the
      // constructor.
      super.writeToParcel(dest, flags);
      dest.writeParcelable(regionalHint, flags);
      dest.writeParcelable(regionalHintImage, flags);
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

   /**
    * This CREATOR hides the base one, so a Parcel that recorded this class rebuilds a
    * RegionalImageFieldItem with the longer layout.
    */
   public static final Creator<RegionalImageFieldItem> CREATOR = new Creator<RegionalImageFieldItem>() {
      @Override
      public RegionalImageFieldItem createFromParcel(Parcel in) {
         return new RegionalImageFieldItem(in);
      }

      @Override
      public RegionalImageFieldItem[] newArray(int size) {
         return new RegionalImageFieldItem[size];
      }
   };
}
