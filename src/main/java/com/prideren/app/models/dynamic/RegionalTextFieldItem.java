/*
 * Extends a text field with regional versions of its hint and default value, and keeps them
 * through Parcel round trips. The layout written is the TextFieldItem fields, the two regional
 * values, then the TextFieldItem fields once more. The constructor reads everything back in that
 * sequence.
 */
package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.sub_models.RegionalValueItem;

import com.google.gson.annotations.SerializedName;

public class RegionalTextFieldItem extends TextFieldItem implements Parcelable {

   @SerializedName(value = "regional_hint") public RegionalValueItem regionalHint;
   @SerializedName(value = "regional_default_value") public RegionalValueItem regionalDefaultValue;

   public RegionalTextFieldItem() {
   }

   protected RegionalTextFieldItem(Parcel in) {
      // super(in) reads the first copy of the base fields. The regional values follow, then the
      // second copy, which replaces the values just read.
      super(in);
      regionalHint = in.readParcelable(RegionalValueItem.class.getClassLoader());
      regionalDefaultValue = in.readParcelable(RegionalValueItem.class.getClassLoader());
      // The base fields are stored a second time after the regional values
      id = in.readInt();
      fieldName = in.readString();
      title = in.readString();
      hint = in.readString();
      defaultValue = in.readString();
      valueType = in.readString();
      maxLength = in.readInt();
      isMandatory = in.readByte() != 0;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      // writeParcelable records the RegionalValueItem class or a null marker, so either regional
      // value may be left unset.
      dest.writeParcelable(regionalHint, flags);
      dest.writeParcelable(regionalDefaultValue, flags);
      dest.writeInt(id);
      dest.writeString(fieldName);
      dest.writeString(title);
      dest.writeString(hint);
      dest.writeString(defaultValue);
      dest.writeString(valueType);
      dest.writeInt(maxLength);
      dest.writeByte((byte) (isMandatory ? 1 : 0));
   }

   public static final Creator<RegionalTextFieldItem> CREATOR = new Creator<RegionalTextFieldItem>() {
      @Override
      public RegionalTextFieldItem createFromParcel(Parcel in) {
         return new RegionalTextFieldItem(in);
      }

      @Override
      public RegionalTextFieldItem[] newArray(int size) {
         return new RegionalTextFieldItem[size];
      }
   };
}
