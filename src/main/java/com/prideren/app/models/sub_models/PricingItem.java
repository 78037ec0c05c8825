/*
 * Gson-mapped pricing tree: a pricing entry holds an id and a list of currencies, each currency
 * holds a code and a list of resolution entries carrying an original and an offer price. Each
 * `SerializedName` accepts either a long key or a short alternate key. All three types implement
 * `Parcelable` so the whole tree can be passed in an `Intent` or `Bundle`. In each type,
 * `writeToParcel` writes fields in exactly the order its `Parcel` constructor reads them, and
 * nested lists are rebuilt through the child type's `CREATOR`.
 */
package com.prideren.app.models.sub_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class PricingItem implements Parcelable
{
	public static final Creator<PricingItem> CREATOR = new Creator<PricingItem>()
	{
		@Override
		public PricingItem createFromParcel(Parcel in)
		{
			return new PricingItem(in);
		}
		
		@Override
		public PricingItem[] newArray(int size)
		{
			return new PricingItem[size];
		}
	};
	
	/**
	 * Filled from either the "currencies" or the "prices" JSON key, and stays null when neither is
	 * present.
	 */
	@SerializedName(alternate = "prices", value = "currencies")
	public ArrayList<CurrencyItem> currencies = null;
	@SerializedName(alternate = "pid", value = "pricing_id")
	public String                 pricingId;
	
	public PricingItem() {}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The id is written before the list because the `Parcel` constructor reads them in that
		// order; changing one side without the other misreads the data.
		parcel.writeString(pricingId);
		// A null list is written as a marker that `createTypedArrayList` turns back into null, so
		// null round-trips.
		parcel.writeTypedList(currencies);
	}
	
	protected PricingItem(Parcel in)
	{
		pricingId = in.readString();
		// Each element is built by `CurrencyItem.CREATOR`, which reads its own `ResolutionItem`
		// list, so the whole tree is rebuilt recursively.
		currencies = in.createTypedArrayList(CurrencyItem.CREATOR);
	}
	
	public static class CurrencyItem implements Parcelable
	{
		public static final Creator<CurrencyItem> CREATOR = new Creator<CurrencyItem>()
		{
			@Override
			public CurrencyItem createFromParcel(Parcel in)
			{
				return new CurrencyItem(in);
			}
			
			@Override
			public CurrencyItem[] newArray(int size)
			{
				return new CurrencyItem[size];
			}
		};
		
		@SerializedName(alternate = "code", value = "currency")
		public String                        currencyCode;
		@SerializedName(alternate = "res", value = "resolutions")
		public ArrayList<ResolutionItem>     resolutionItems;
		
		public CurrencyItem() {}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeString(currencyCode);
			parcel.writeTypedList(resolutionItems);
		}
		
		protected CurrencyItem(Parcel in)
		{
			currencyCode = in.readString();
			resolutionItems = in.createTypedArrayList(ResolutionItem.CREATOR);
		}
		
		public static class ResolutionItem implements Parcelable
		{
			public static final Creator<ResolutionItem> CREATOR = new Creator<ResolutionItem>()
			{
				@Override
				public ResolutionItem createFromParcel(Parcel in)
				{
					return new ResolutionItem(in);
				}
				
				@Override
				public ResolutionItem[] newArray(int size)
				{
					return new ResolutionItem[size];
				}
			};
			
			/**
			 * Prices are plain floats with no currency of their own; the enclosing `CurrencyItem`
			 * gives their currency code.
			 */
			@SerializedName(alternate = "res_id", value = "resolution_id")
			public int   resolutionId;
			@SerializedName(alternate = "original", value = "original_price")
			public float originalPrice;
			@SerializedName(alternate = "offer", value = "offer_price")
			public float offerPrice;
			
			public ResolutionItem() {}
			
			@Override
			public int describeContents()
			{
				return 0;
			}
			
			@Override
			public void writeToParcel(Parcel parcel, int flags)
			{
				// Written as int, float, float, which is the order the `Parcel` constructor below
				// reads them back.
				parcel.writeInt(resolutionId);
				parcel.writeFloat(originalPrice);
				parcel.writeFloat(offerPrice);
			}
			
			protected ResolutionItem(Parcel in)
			{
				resolutionId = in.readInt();
				originalPrice = in.readFloat();
				offerPrice = in.readFloat();
			}
		}
	}
}
