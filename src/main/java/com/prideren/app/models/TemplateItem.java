/*
 * Describes one template as Gson reads it from JSON, using the SerializedName keys, and carries it
 * between Android components as a Parcelable. Two static comparators order template lists.
 * popularityComparator sorts by the free flag, then by priority. priceComparator sorts by the free
 * flag, then by the offer price that PaymentUtils finds for a chosen currency, then by priority.
 * priceComparator is one shared instance, and setCurrencyCode sets its currency before it is
 * handed to a sort.
 */
package com.prideren.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.dynamic.TextFieldItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.PaymentUtils;

import java.util.ArrayList;
import java.util.Comparator;

import com.google.gson.annotations.SerializedName;

public class TemplateItem implements Parcelable {

   /**
    * A free template sorts ahead of a paid one. Remaining pairs, both free or both paid, go by
    * descending priority.
    */
   public static Comparator<TemplateItem> popularityComparator = (templateItem1, templateItem2) -> {
      if (templateItem1.freeTemplate && !templateItem2.freeTemplate)
         return -1;
      else if (templateItem2.freeTemplate && !templateItem1.freeTemplate)
         return 1;

      // The arguments are swapped so that higher priority comes first. With priorities 5 and 9,
      // Integer.valueOf(9).compareTo(5) returns 1, which places the first item (priority 5) after
      // the second.
      return Integer.valueOf(templateItem2.priority).compareTo(templateItem1.priority);
   };

   /**
    * This single anonymous instance keeps the currency code in a field, so every caller shares it.
    * The latest setCurrencyCode call decides the currency for all later comparisons, and the code
    * is null until the first call.
    */
   public static PriceComparator priceComparator = new PriceComparator() {
      String currencyCode;

      @Override
      public Comparator<TemplateItem> setCurrencyCode(String code) {
         this.currencyCode = code;

         return this;
      }

      @Override
      public int compare(TemplateItem templateItem1, TemplateItem templateItem2) {
         // The free-versus-paid check runs before any price lookup, so a free template sorts first
         // whatever its pricing entry.
         if (templateItem1.freeTemplate && !templateItem2.freeTemplate) {
            return -1;
         } else if (templateItem2.freeTemplate && !templateItem1.freeTemplate) {
            return 1;
         } else {
            PricingItem.CurrencyItem currencyItem1 = PaymentUtils.findCurrencyItem(templateItem1.pricingId, currencyCode);
            PricingItem.CurrencyItem currencyItem2 = PaymentUtils.findCurrencyItem(templateItem2.pricingId, currencyCode);

            if (null != currencyItem1 && null != currencyItem2) {
               // Only the first resolution item's offerPrice is compared, in ascending order.
               // Prices 49 and 99 give a negative result, so the cheaper template comes first. An
               // empty resolutionItems list makes get(0) throw IndexOutOfBoundsException.
               int priceComparison = Float.valueOf(currencyItem1.resolutionItems.get(0).offerPrice)
                     .compareTo(Float.valueOf(currencyItem2.resolutionItems.get(0).offerPrice));

               // Equal prices fall back to descending priority, the same tie rule that
               // popularityComparator uses.
               return priceComparison == 0 ? Integer.valueOf(templateItem2.priority).compareTo(templateItem1.priority) : priceComparison;
            } else if (null != currencyItem1 || null != currencyItem2) {
               // A template with no pricing for the currency sorts after one that has it.
               return null == currencyItem1 ? 1 : -1;
            } else {
               // When neither template has pricing for the currency, the pair counts as equal,
               // so a stable sort keeps their input order.
               return 0;
            }
         }
      }
   };

   /**
    * Gson fills these fields from the JSON keys named in SerializedName. Keys missing from the
    * JSON leave Java defaults, so tags, textFields and images stay null.
    */
   @SerializedName(value = "id") public int id;
   @SerializedName(value = "title") public String title;
   @SerializedName(value = "description") public String description;
   @SerializedName(value = "tags") public String[] tags = null;
   @SerializedName(value = "message") public String message;
   @SerializedName(value = "priority") public int priority;
   @SerializedName(value = "template_version") public int templateVersion;
   @SerializedName(value = "category_id") public int categoryId;
   @SerializedName(value = "category") public String category;
   @SerializedName(value = "sub_category") public String subCategory;
   @SerializedName(value = "thumbnail") public String thumbnail;
   @SerializedName(value = "preview_image") public String previewImage;
   @SerializedName(value = "video_id") public String videoId;
   @SerializedName(value = "video_source") public String videoSource;
   @SerializedName(value = "free_template") public boolean freeTemplate;
   @SerializedName(value = "has_watermark") public boolean hasWatermark;
   @SerializedName(value = "has_bride_first_option") public boolean hasBrideFirstOption;
   @SerializedName(value = "allow_payment") public boolean allowPayment;
   @SerializedName(value = "suggestion_id") public int suggestionId;
   @SerializedName(value = "suggestion_message") public String suggestionMessage;
   @SerializedName(value = "text_fields") public ArrayList<TextFieldItem> textFields = null;
   @SerializedName(value = "images") public ArrayList<ImageFieldItem> images = null;
   @SerializedName(value = "is_pro_version") public boolean isProVersion;
   @SerializedName(value = "is_elite_version") public boolean isEliteVersion;
   @SerializedName(value = "convert_title_case") public boolean convertToTitleCase;
   @SerializedName(value = "total_images") public int totalPhotos;
   @SerializedName(value = "portrait_orientation") public boolean portraitOrientation;
   @SerializedName(value = "pricing_id") public String pricingId;

   public TemplateItem() {
   }

   /**
    * Reads the fields in exactly the order writeToParcel writes them. A field added, dropped or
    * moved on only one side shifts every later read onto the wrong data.
    */
   protected TemplateItem(Parcel in) {
      id = in.readInt();
      title = in.readString();
      description = in.readString();
      message = in.readString();
      priority = in.readInt();
      templateVersion = in.readInt();
      // createStringArray returns null for an array written as null, so a null tags value survives
      // the round trip.
      tags = in.createStringArray();
      categoryId = in.readInt();
      category = in.readString();
      subCategory = in.readString();
      thumbnail = in.readString();
      previewImage = in.readString();
      videoId = in.readString();
      videoSource = in.readString();
      // Each boolean travels as one byte, and any nonzero byte reads back as true.
      freeTemplate = in.readByte() != 0;
      hasWatermark = in.readByte() != 0;
      hasBrideFirstOption = in.readByte() != 0;
      allowPayment = in.readByte() != 0;
      suggestionId = in.readInt();
      suggestionMessage = in.readString();
      isProVersion = in.readByte() != 0;
      isEliteVersion = in.readByte() != 0;
      convertToTitleCase = in.readByte() != 0;
      totalPhotos = in.readInt();
      portraitOrientation = in.readByte() != 0;
      pricingId = in.readString();
      // Typed lists record no per-element class, so every element is rebuilt through
      // TextFieldItem.CREATOR or ImageFieldItem.CREATOR as the base type. A list written as null
      // comes back null.
      textFields = in.createTypedArrayList(TextFieldItem.CREATOR);
      images = in.createTypedArrayList(ImageFieldItem.CREATOR);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(title);
      dest.writeString(description);
      dest.writeString(message);
      dest.writeInt(priority);
      dest.writeInt(templateVersion);
      dest.writeStringArray(tags);
      dest.writeInt(categoryId);
      dest.writeString(category);
      dest.writeString(subCategory);
      dest.writeString(thumbnail);
      dest.writeString(previewImage);
      dest.writeString(videoId);
      dest.writeString(videoSource);
      dest.writeByte((byte) (freeTemplate ? 1 : 0));
      dest.writeByte((byte) (hasWatermark ? 1 : 0));
      dest.writeByte((byte) (hasBrideFirstOption ? 1 : 0));
      dest.writeByte((byte) (allowPayment ? 1 : 0));
      dest.writeInt(suggestionId);
      dest.writeString(suggestionMessage);
      dest.writeByte((byte) (isProVersion ? 1 : 0));
      dest.writeByte((byte) (isEliteVersion ? 1 : 0));
      dest.writeByte((byte) (convertToTitleCase ? 1 : 0));
      dest.writeInt(totalPhotos);
      dest.writeByte((byte) (portraitOrientation ? 1 : 0));
      dest.writeString(pricingId);
      dest.writeTypedList(textFields);
      dest.writeTypedList(images);
   }

   public static final Creator<TemplateItem> CREATOR = new Creator<TemplateItem>() {
      @Override
      public TemplateItem createFromParcel(Parcel in) {
         return new TemplateItem(in);
      }

      @Override
      public TemplateItem[] newArray(int size) {
         return new TemplateItem[size];
      }
   };

   /**
    * Attaches a currency to a comparator before use, and setCurrencyCode returns the comparator to
    * pass on to a sort.
    */
   public interface PriceComparator extends Comparator<TemplateItem> {
      Comparator<TemplateItem> setCurrencyCode(String currencyCode);
   }
}
