/*
 * Describes one text input of a template, which Gson reads from JSON through the SerializedName
 * keys and which travels between Android components as a Parcelable. The Parcel constructor reads
 * the eight fields in the order writeToParcel writes them.
 */
package com.prideren.app.models.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TextFieldItem implements Parcelable {

   @SerializedName(value = "id") public int id;
   @SerializedName(value = "field_name") public String fieldName;
   @SerializedName(value = "title") public String title;
   @SerializedName(value = "hint") public String hint;
   @SerializedName(value = "default_value") public String defaultValue;
   @SerializedName(value = "value_type") public String valueType;
   @SerializedName(value = "max_length") public int maxLength;
   /**
    * The JSON key "mandatory" maps to isMandatory, and a missing key leaves it false.
    */
   @SerializedName(value = "mandatory") public boolean isMandatory;

   public TextFieldItem() {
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
      dest.writeString(defaultValue);
      dest.writeString(valueType);
      dest.writeInt(maxLength);
      // The boolean goes last as one byte, 1 for true and 0 for false, and is read back by
      // comparing with zero.
      dest.writeByte((byte) (isMandatory ? 1 : 0));
   }

   /**
    * The constructor is protected so subclasses can call it first and then read their own fields
    * after the base ones.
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
