/*
 * Holds a user's contact details, invitations and two coupon lists, and moves them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the same five fields
 * in the same order. The nested UserInvitationItem does the same for its six fields.
 */
package com.prideren.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserDetailItem implements Parcelable {

   public String emailId;
   public String phoneNumber;
   public ArrayList<UserInvitationItem> invitationItems;
   public ArrayList<CouponModel> usedCoupons;
   public ArrayList<CouponModel> availableCoupons;

   public UserDetailItem() {
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(emailId);
      dest.writeString(phoneNumber);
      // Invitations go as a typed list and are read back with UserInvitationItem.CREATOR. Both
      // coupon lists go through writeList, which tags each element with its type.
      dest.writeTypedList(invitationItems);
      dest.writeList(usedCoupons);
      dest.writeList(availableCoupons);
   }

   protected UserDetailItem(Parcel in) {
      emailId = in.readString();
      phoneNumber = in.readString();
      // An invitation list written as null comes back null, because createTypedArrayList returns
      // null in that case.
      invitationItems = in.createTypedArrayList(UserInvitationItem.CREATOR);

      // readList fills an existing list, so each coupon list is created first. A coupon list
      // written as null therefore comes back empty rather than null. CouponModel's class loader is
      // passed so the tagged elements can be rebuilt.
      usedCoupons = new ArrayList<>();
      in.readList(usedCoupons, CouponModel.class.getClassLoader());
      availableCoupons = new ArrayList<>();
      in.readList(availableCoupons, CouponModel.class.getClassLoader());
   }

   public static final Creator<UserDetailItem> CREATOR = new Creator<UserDetailItem>() {
      @Override
      public UserDetailItem createFromParcel(Parcel in) {
         return new UserDetailItem(in);
      }

      @Override
      public UserDetailItem[] newArray(int size) {
         return new UserDetailItem[size];
      }
   };

   /**
    * One invitation record, with its price and date kept as strings and not parsed here.
    */
   public static class UserInvitationItem implements Parcelable {
      public String invitationId;
      public int videoId;
      public int categoryId;
      public String currency;
      public String invitationPrice;
      public String invitationDate;

      public UserInvitationItem() {
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(invitationId);
         dest.writeInt(videoId);
         dest.writeInt(categoryId);
         dest.writeString(currency);
         dest.writeString(invitationPrice);
         dest.writeString(invitationDate);
      }

      protected UserInvitationItem(Parcel in) {
         invitationId = in.readString();
         videoId = in.readInt();
         categoryId = in.readInt();
         currency = in.readString();
         invitationPrice = in.readString();
         invitationDate = in.readString();
      }

      public static final Creator<UserInvitationItem> CREATOR = new Creator<UserInvitationItem>() {
         @Override
         public UserInvitationItem createFromParcel(Parcel in) {
            return new UserInvitationItem(in);
         }

         @Override
         public UserInvitationItem[] newArray(int size) {
            return new UserInvitationItem[size];
         }
      };
   }
}
