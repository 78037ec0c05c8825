/*
 * Holds one invitation order: who placed it, the chosen template and category, selected options, a
 * price breakdown kept both as numbers and as display strings, order and payment status, plus
 * nested entered content and the produced video. Implementing Parcelable lets the order travel
 * between Android components in Intents and Bundles. writeToParcel and the Parcel constructor
 * handle every field in one fixed sequence, and CREATOR joins the two. The nested
 * VideoDownloadItem and InvitationDataItem follow the same pattern and are embedded with
 * writeParcelable. compareTo sorts orders newest first by createdDateTime.
 */
package com.prideren.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prideren.app.models.sub_models.ImageItem;

import constants.CategoryTitles;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comparable is used here for ordering by creation time only. No other field takes part in the
 * comparison.
 */
public class InvitationItem implements Parcelable, Comparable<InvitationItem> {

    public String invitationId;
    public String userId;
    public String userName;
    public String emailAddress;
    public String phoneNumber;

    public int daysAfterInstall;
    public int appVersionCode;
    public String orderSource;

    public int templateId;
    public int categoryId;
    public int templateVersion;

    public String templateName;
    public String categoryName;
    public String subCategoryName;
    public String previewImage;
    public String sampleId;

    public int resolutionId;
    public String resolutionText;
    public boolean hasWatermark;
    public boolean removeWatermark;
    public boolean hasBrideFirstOption;
    public boolean showBrideFirst;
    public boolean customAudio;

    public String pricingId;
    public boolean portraitOrientation;
    public String currency;
    public String currencySymbol;

    public String couponCode;
    public String couponDescription;

    /**
     * Each float price has a matching ...Text string. The two are set and parcelled separately, so
     * changing one never updates the other.
     */
    public float invitationPrice;
    public float expressDeliveryPrice;
    public float removeWatermarkPrice;
    public float showBrideFirstPrice;
    public float customAudioPrice;
    public float couponDiscountPrice;
    public String invitationPriceText;
    public String expressDeliveryPriceText;
    public String removeWatermarkPriceText;
    public String showBrideFirstPriceText;
    public String customAudioPriceText;
    public String couponDiscountPriceText;

    /**
     * The totals follow the same number-plus-text pairing as the individual prices above.
     */
    public float totalGSTPrice;
    public String totalGSTPriceText;
    public float totalInvitationPrice;
    public String totalInvitationPriceText;
    public float subTotalPrice;
    public String subTotalPriceText;

    /**
     * May be null: writeParcelable records a null marker and readParcelable then returns null.
     */
    public InvitationDataItem invitationDataItem;

    public float refundPrice;
    /**
     * Nullable in the same way as invitationDataItem. Its class loader is passed explicitly when
     * read back.
     */
    public VideoDownloadItem videoPrimary;

    public boolean expressDelivery;
    /**
     * These initial values from CategoryTitles apply only to objects made with the no-argument
     * constructor. The Parcel constructor overwrites both with whatever was written.
     */
    public int invitationStatus = CategoryTitles.InvitationStatus.CREATED.getValue();
    public int paymentStatus = CategoryTitles.PaymentStatus.NOT_PAID.getValue();
    public String paymentId;
    /**
     * The initial payment mode holds only for new objects. Unparcelling replaces it with the
     * written value, which may be null.
     */
    public String paymentMode = "RazorPay";

    public long createdDateTime;
    public String createdDateTimeText;
    public String deviceModel;

    public String remarks;
    public String videoLanguage;
    public String billingCountry;
    public String billingState;
    public String referrerSource;
    /**
     * This flag and the next are parcelled as ints rather than bytes, and are read back by
     * comparing with 1.
     */
    public boolean isInvitationSideOfferApplied;
    public boolean invitationSideCouponAdded;

    /**
     * Describes the produced video's remote and local locations and its file name, with the
     * download time kept both as a long and as display text.
     */
    public static class VideoDownloadItem implements Parcelable {
        public String firebaseUrl;
        public String localUrl;
        public String sharedLocalUri;

        public String fileName;
        public long downloadedDate;
        public String downloadedDateText;

        /**
         * Android finds a Parcelable's CREATOR by this exact public static final name, so
         * unparcelling a VideoDownloadItem depends on it.
         */
        public static final Parcelable.Creator<VideoDownloadItem> CREATOR = new Parcelable.Creator<VideoDownloadItem>() {
            @Override
            public VideoDownloadItem createFromParcel(Parcel source) {
                return new VideoDownloadItem(source);
            }

            @Override
            public VideoDownloadItem[] newArray(int size) {
                // Supplies typed arrays when the platform rebuilds a parcelled array of these
                // items.
                return new VideoDownloadItem[size];
            }
        };

        public VideoDownloadItem() {
        }

        @Override
        public int describeContents() {
            // Zero declares that no file descriptors are among the parcelled contents.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write sequence here must match the read sequence in the Parcel constructor
            // exactly, because the parcel stores values without their field names.
            dest.writeString(this.firebaseUrl);
            dest.writeString(this.localUrl);
            dest.writeString(this.sharedLocalUri);
            dest.writeString(this.fileName);
            dest.writeLong(this.downloadedDate);
            dest.writeString(this.downloadedDateText);
        }

        /**
         * Reads the fields back in the same sequence they were written. The long is read in the
         * fifth slot, mirroring writeLong.
         */
        protected VideoDownloadItem(Parcel in) {
            this.firebaseUrl = in.readString();
            this.localUrl = in.readString();
            this.sharedLocalUri = in.readString();
            this.fileName = in.readString();
            this.downloadedDate = in.readLong();
            this.downloadedDateText = in.readString();
        }
    }

    /**
     * Carries the content entered for an invitation: text values keyed by field name, and a list
     * of images.
     */
    public static class InvitationDataItem implements Parcelable {
        public HashMap<String, String> textFields;
        public ArrayList<ImageItem> images;

        public static final Parcelable.Creator<InvitationDataItem> CREATOR = new Parcelable.Creator<InvitationDataItem>() {
            @Override
            public InvitationDataItem createFromParcel(Parcel source) {
                return new InvitationDataItem(source);
            }

            @Override
            public InvitationDataItem[] newArray(int size) {
                return new InvitationDataItem[size];
            }
        };

        public InvitationDataItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The HashMap goes through Java serialization, and the image list is written as a
            // typed list with a length prefix. Either one may be null and comes back as null.
            dest.writeSerializable(this.textFields);
            dest.writeTypedList(this.images);
        }

        protected InvitationDataItem(Parcel in) {
            // readSerializable returns a plain Serializable, so an unchecked cast restores the map
            // type.
            this.textFields = (HashMap<String, String>) in.readSerializable();
            // Each element is rebuilt through ImageItem.CREATOR, so this read must match how
            // ImageItem writes itself.
            this.images = in.createTypedArrayList(ImageItem.CREATOR);
        }
    }

    /**
     * Leaves every field at its Java default except invitationStatus, paymentStatus and
     * paymentMode, which keep their initial values.
     */
    public InvitationItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel records values by position only. A new field must be written here and read in the
     * Parcel constructor at the same position, or every later field will be read wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invitationId);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.emailAddress);
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.daysAfterInstall);
        dest.writeInt(this.appVersionCode);
        dest.writeString(this.orderSource);
        dest.writeInt(this.templateId);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.templateVersion);
        dest.writeString(this.templateName);
        dest.writeString(this.categoryName);
        dest.writeString(this.subCategoryName);
        dest.writeString(this.previewImage);
        dest.writeString(this.sampleId);
        dest.writeInt(this.resolutionId);
        dest.writeString(this.resolutionText);
        // Booleans are stored as single bytes, 1 for true and 0 for false, and are read back as
        // "not zero".
        dest.writeByte(this.hasWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.removeWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBrideFirstOption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showBrideFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(this.customAudio ? (byte) 1 : (byte) 0);
        dest.writeString(this.pricingId);
        dest.writeByte(this.portraitOrientation ? (byte) 1 : (byte) 0);
        dest.writeString(this.currency);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.couponCode);
        dest.writeString(this.couponDescription);
        dest.writeFloat(this.invitationPrice);
        dest.writeFloat(this.expressDeliveryPrice);
        dest.writeFloat(this.removeWatermarkPrice);
        dest.writeFloat(this.showBrideFirstPrice);
        dest.writeFloat(this.customAudioPrice);
        dest.writeFloat(this.couponDiscountPrice);
        dest.writeString(this.invitationPriceText);
        dest.writeString(this.expressDeliveryPriceText);
        dest.writeString(this.removeWatermarkPriceText);
        dest.writeString(this.showBrideFirstPriceText);
        dest.writeString(this.customAudioPriceText);
        dest.writeString(this.couponDiscountPriceText);
        dest.writeFloat(this.totalGSTPrice);
        dest.writeString(this.totalGSTPriceText);
        dest.writeFloat(this.totalInvitationPrice);
        dest.writeString(this.totalInvitationPriceText);
        dest.writeFloat(this.subTotalPrice);
        dest.writeString(this.subTotalPriceText);
        // The flags are passed down so the nested item is written under the same parcelling
        // context.
        dest.writeParcelable(this.invitationDataItem, flags);
        dest.writeFloat(this.refundPrice);
        dest.writeParcelable(this.videoPrimary, flags);
        dest.writeByte(this.expressDelivery ? (byte) 1 : (byte) 0);
        dest.writeInt(this.invitationStatus);
        dest.writeInt(this.paymentStatus);
        dest.writeString(this.paymentId);
        dest.writeString(this.paymentMode);
        dest.writeLong(this.createdDateTime);
        dest.writeString(this.createdDateTimeText);
        dest.writeString(this.deviceModel);
        dest.writeString(this.remarks);
        dest.writeString(this.videoLanguage);
        dest.writeString(this.billingCountry);
        dest.writeString(this.billingState);
        dest.writeString(this.referrerSource);
        // These two flags are written as ints, so the constructor must read them with readInt and
        // not readByte.
        dest.writeInt(this.isInvitationSideOfferApplied ? 1 : 0);
        dest.writeInt(this.invitationSideCouponAdded ? 1 : 0);
    }

    @Override
    public int compareTo(InvitationItem item) {
        // The arguments are reversed, so later times sort first. For example, with this at 200 and
        // item at 100, the result is Long(100).compareTo(200) = -1, which places this first. Equal
        // times give 0.
        return Long.valueOf(item.createdDateTime).compareTo(createdDateTime);
    }

    /**
     * Mirrors writeToParcel field for field. The protected visibility means it is reached through
     * CREATOR, not by direct construction from other packages.
     */
    protected InvitationItem(Parcel in) {
        this.invitationId = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.emailAddress = in.readString();
        this.phoneNumber = in.readString();
        this.daysAfterInstall = in.readInt();
        this.appVersionCode = in.readInt();
        this.orderSource = in.readString();
        this.templateId = in.readInt();
        this.categoryId = in.readInt();
        this.templateVersion = in.readInt();
        this.templateName = in.readString();
        this.categoryName = in.readString();
        this.subCategoryName = in.readString();
        this.previewImage = in.readString();
        this.sampleId = in.readString();
        this.resolutionId = in.readInt();
        this.resolutionText = in.readString();
        this.hasWatermark = in.readByte() != 0;
        this.removeWatermark = in.readByte() != 0;
        this.hasBrideFirstOption = in.readByte() != 0;
        this.showBrideFirst = in.readByte() != 0;
        this.customAudio = in.readByte() != 0;
        this.pricingId = in.readString();
        this.portraitOrientation = in.readByte() != 0;
        this.currency = in.readString();
        this.currencySymbol = in.readString();
        this.couponCode = in.readString();
        this.couponDescription = in.readString();
        this.invitationPrice = in.readFloat();
        this.expressDeliveryPrice = in.readFloat();
        this.removeWatermarkPrice = in.readFloat();
        this.showBrideFirstPrice = in.readFloat();
        this.customAudioPrice = in.readFloat();
        this.couponDiscountPrice = in.readFloat();
        this.invitationPriceText = in.readString();
        this.expressDeliveryPriceText = in.readString();
        this.removeWatermarkPriceText = in.readString();
        this.showBrideFirstPriceText = in.readString();
        this.customAudioPriceText = in.readString();
        this.couponDiscountPriceText = in.readString();
        this.totalGSTPrice = in.readFloat();
        this.totalGSTPriceText = in.readString();
        this.totalInvitationPrice = in.readFloat();
        this.totalInvitationPriceText = in.readString();
        this.subTotalPrice = in.readFloat();
        this.subTotalPriceText = in.readString();
        // The class loader lets the parcel resolve the nested Parcelable's class when it rebuilds
        // it.
        this.invitationDataItem = in.readParcelable(InvitationDataItem.class.getClassLoader());
        this.refundPrice = in.readFloat();
        this.videoPrimary = in.readParcelable(VideoDownloadItem.class.getClassLoader());
        this.expressDelivery = in.readByte() != 0;
        this.invitationStatus = in.readInt();
        this.paymentStatus = in.readInt();
        this.paymentId = in.readString();
        this.paymentMode = in.readString();
        this.createdDateTime = in.readLong();
        this.createdDateTimeText = in.readString();
        this.deviceModel = in.readString();
        this.remarks = in.readString();
        this.videoLanguage = in.readString();
        this.billingCountry = in.readString();
        this.billingState = in.readString();
        this.referrerSource = in.readString();
        // Only the value 1 counts as true, matching the 1/0 ints written by writeToParcel.
        this.isInvitationSideOfferApplied = in.readInt() == 1;
        this.invitationSideCouponAdded = in.readInt() == 1;
    }

    /**
     * Required by Android under this exact name to turn a parcel back into an InvitationItem and
     * to build typed arrays of them.
     */
    public static final Parcelable.Creator<InvitationItem> CREATOR = new Parcelable.Creator<InvitationItem>() {
        @Override
        public InvitationItem createFromParcel(Parcel source) {
            return new InvitationItem(source);
        }

        @Override
        public InvitationItem[] newArray(int size) {
            return new InvitationItem[size];
        }
    };
}
