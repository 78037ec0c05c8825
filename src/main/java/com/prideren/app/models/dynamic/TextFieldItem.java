package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import m8.c_2;

/**
 * A text input slot in a template. Its eight values have a fixed order in a Parcel.
 */
public class TextFieldItem implements Parcelable {

   @c_2(value = "id") public int id;
   @c_2(value = "field_name") public String fieldName;
   @c_2(value = "title") public String title;
   @c_2(value = "hint") public String hint;
   @c_2(value = "default_value") public String defaultValue;
   @c_2(value = "value_type") public String valueType;
   @c_2(value = "max_length") public int maxLength;
   @c_2(value = "mandatory") public boolean isMandatory;

   public TextFieldItem() {
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * RegionalTextFieldItem writes this block through super and reads it through super(in). A
    * change here therefore moves every field of the subclass as well.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(fieldName);
      dest.writeString(title);
      dest.writeString(hint);
      dest.writeString(defaultValue);
      dest.writeString(valueType);
      dest.writeInt(maxLength);
      // A boolean is stored as one byte, 1 or 0. The reader treats any nonzero byte as true.
      dest.writeByte((byte) (isMandatory ? 1 : 0));
   }

   /**
    * Reads in exactly the order writeToParcel writes.
    */
   protected TextFieldItem(Parcel in) {
      id = in.readInt();
      fieldName = in.readString();
      title = in.readString();
      hint = in.readString();
      defaultValue = in.readString();
      valueType = in.readString();
      maxLength = in.readInt();
      isMandatory = in.readByte() != 0;
   }

   public static final Creator<TextFieldItem> CREATOR = new Creator<TextFieldItem>() {
      @Override
      public TextFieldItem createFromParcel(Parcel in) {
         return new TextFieldItem(in);
      }

      @Override
      public TextFieldItem[] newArray(int size) {
         return new TextFieldItem[size];
      }
   };
}
