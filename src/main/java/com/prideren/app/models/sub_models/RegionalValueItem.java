/*
 * Holds one Gson-filled string for each of four languages, can be passed through a `Parcel`, and
 * returns the string for a language name through `getStringValue`.
 */
package com.prideren.app.models.sub_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegionalValueItem implements Parcelable
{
	public static final Creator<RegionalValueItem> CREATOR = new Creator<RegionalValueItem>()
	{
		@Override
		public RegionalValueItem createFromParcel(Parcel in)
		{
			return new RegionalValueItem(in);
		}
		
		@Override
		public RegionalValueItem[] newArray(int size)
		{
			return new RegionalValueItem[size];
		}
	};
	
	@SerializedName("hindi")
	public String hindi;
	@SerializedName("tamil")
	public String tamil;
	@SerializedName("telugu")
	public String telugu;
	@SerializedName("bengali")
	public String bengali;
	
	public RegionalValueItem() {}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Matches the exact lowercase name and falls back to `hindi` for any other value, so "marathi"
	 * or "Tamil" both return `hindi`; a null `lang` throws `NullPointerException` from the string
	 * switch.
	 */
	public String getStringValue(String lang)
	{
		switch (lang)
		{
			case "telugu":
				return telugu;
			case "bengali":
				return bengali;
			case "hindi":
				return hindi;
			case "tamil":
				return tamil;
			default:
				return hindi;
		}
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The write order hindi, tamil, telugu, bengali must stay aligned with the `Parcel`
		// constructor's read order.
		parcel.writeString(hindi);
		parcel.writeString(tamil);
		parcel.writeString(telugu);
		parcel.writeString(bengali);
	}
	
	protected RegionalValueItem(Parcel in)
	{
		hindi = in.readString();
		tamil = in.readString();
		telugu = in.readString();
		bengali = in.readString();
	}
}
