/*
 * Runs the checkout screen for one invitation order: it shows a price summary, lets the user apply
 * or remove a coupon, and places the order. The invitation arrives by intent, and a Parcel copy is
 * kept so that every coupon change restarts from the undiscounted prices. Priced orders from
 * non-admin users open the Razorpay checkout; its success callback, like the free or admin path,
 * calls submitOrder. submitOrder runs CreateInvitation to capture the payment, enforce the
 * free-order rule and write the invitation and user record to Firebase in one update.
 * ApplyCouponCodeTask validates a code with a server before applyCoupon recomputes the totals.
 */
package com.prideren.app.activities.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.prideren.app.R;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.activities.authentication.LoginActivity;
import com.prideren.app.activities.invitation.InvitationDetailsActivity;
import com.prideren.app.activities.invitation.ViewInvitationDetailsActivity;
import com.prideren.app.models.CouponModel;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.UserDetailItem;
import com.prideren.app.utilities.AnalyticsUtils;
import com.prideren.app.utilities.DateUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.PreferenceUtils;
import com.prideren.app.utilities.TextFormatUtils;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.RaisedButton;
import com.prideren.app.widgets.TitleView;

import base.BaseActivity;
import base.BaseAsyncTask;

import constants.CategoryTitles;

import app.dialog.DialogBuilder;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so that the checkout opened from the place-order button
 * reports back through onPaymentSuccess and onPaymentError on this activity.
 */
public class PaymentActivity extends BaseActivity implements PaymentResultWithDataListener {


    /**
     * Its visibility also acts as a busy flag: onBackPressed does nothing while it is shown.
     */
    CircularProgressIndicator progressIndicator;
    LabelView designLabel;
    LabelView categoryLabel;
    LabelView videoPriceLabel;
    LabelView deliveryPriceLabel;
    LabelView removeWatermarkPriceLabel;
    LabelView brideFirstPriceLabel;
    LabelView couponDiscountLabel;
    LabelView totalPriceLabel;
    LabelView totalGstLabel;
    TitleView resolutionTitle;
    TitleView invitationSideTitle;
    TitleView finalPriceTitle;
    RaisedButton placeOrderButton;
    /**
     * The working copy shown on screen and sent with the order. applyCoupon and removeCoupon
     * replace it with a fresh copy of originalInvitation rather than undoing edits.
     */
    InvitationItem invitationItem;
    TemplateItem templateItem;
    /**
     * Snapshot of the invitation as received, taken in onCreate before any coupon. It is only ever
     * copied, so it is the baseline for every recomputation and the order value passed to the
     * coupon screen.
     */
    InvitationItem originalInvitation;
    /**
     * The coupon currently reflected in invitationItem, or null. submitOrder hands it to
     * CreateInvitation so that a single-use coupon can be recorded against the user.
     */
    CouponModel appliedCoupon = null;

    /**
     * While true, onBackPressed refuses to leave. The error paths of payment and order creation
     * reset it to false.
     */
    boolean processing = false;


    /**
     * Stores the order under the pending invitations path, keyed by invitation ID, right after the
     * checkout opens, so a copy exists before the payment result is known. A synchronous exception
     * and an asynchronous write failure are both only recorded to Crashlytics; the checkout flow
     * continues either way.
     */
    private void savePendingInvitation() {
        try {
            FirebaseDatabase.getInstance().getReference("/app_data/pending/invitations/" + invitationItem.invitationId)
                    .setValue(invitationItem).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Checks a server-approved coupon against this order and, if it passes, recomputes discount,
     * GST and totals on a fresh copy. Each rejection shows an info dialog and returns after the
     * reset, so a rejected coupon also clears any coupon applied earlier.
     */
    private void applyCoupon(CouponModel couponModel) {

        // Re-copy the original invitation to clear any previous coupon
        invitationItem = copyInvitation(originalInvitation);
        // refreshSummary runs here so the screen shows the undiscounted prices even when a check
        // below rejects the coupon.
        appliedCoupon = null;
        refreshSummary();

        // Calculate the True Order Value
        float totalPrice = invitationItem.invitationPrice + invitationItem.expressDeliveryPrice +
                invitationItem.removeWatermarkPrice + invitationItem.showBrideFirstPrice +
                invitationItem.customAudioPrice;

        // Minimum Order Value

        if (couponModel.minOrderValue>totalPrice) {
            // minOrderValue is compared with the pre-discount sum. For example, a coupon with a
            // minimum of 500 is refused when the items sum to 450.
            String message = "This coupon code is applicable only for orders above " +
                    PaymentUtils.formatPriceWithCode(couponModel.minOrderValue, invitationItem.currency) + ".";
            DialogBuilder.showInfo(PaymentActivity.this, message);
            return;
        }

        // Verify if this coupon applies only to a Template
        if (couponModel.applicableTheme!=0) {
            // An applicableTheme of 0 means the coupon has no template restriction; any other
            // value must equal the order's templateId. A match marks the side offer as used, which
            // makes createBrideFirstCoupon skip issuing another side coupon for this order.
            if (couponModel.applicableTheme!=invitationItem.templateId) {
                String message = "This coupon code is applicable only for the " +
                        couponModel.applicableThemeName + " video theme. ";
                DialogBuilder.showInfo(PaymentActivity.this, message);
                return;
            } else {
                invitationItem.isInvitationSideOfferApplied = true;
                invitationItem.referrerSource = "Other Side Offer";
            }
        }


        // Calculate the Discount Amount
        float discountAmount = 0;

        // Any discountMode other than "flat" or "percentage" leaves discountAmount at 0, so the
        // coupon applies with no saving. A flat discount is not capped by maxDiscount.
        if (couponModel.discountMode.equals("flat")) {
            discountAmount = couponModel.discount;
        } else if (couponModel.discountMode.equals("percentage")) {

            // Discount Based on Percentage
            discountAmount  = (couponModel.discount * totalPrice) / 100F;

            // Verify if the discount is greater than the maximum discount allowed
            if (couponModel.maxDiscount>0 && discountAmount>couponModel.maxDiscount) {
                discountAmount = couponModel.maxDiscount;
            }
        }

        // With the numbers above, subTotalPrice is 1000 − 150 = 850.
        float subTotalPrice = totalPrice - discountAmount;

        // Refresh the invitation details with coupon and the discount amount
        invitationItem.couponCode = couponModel.couponCode;
        invitationItem.couponDescription = couponModel.couponDescription;
        invitationItem.couponDiscountPrice = discountAmount;

        // GST only when Review added it to the order
        if (invitationItem.totalGSTPriceText != null) {
            // The cast binds to subTotalPrice before the multiply. A subtotal of 850.5 is
            // therefore taxed as 850 × 0.18 = 153.0, and the total becomes Math.round(850.5 + 153)
            // = 1004.
            invitationItem.totalGSTPrice = (int)subTotalPrice * 0.18F;
            invitationItem.totalInvitationPrice =  Math.round(subTotalPrice + invitationItem.totalGSTPrice);
            invitationItem.totalGSTPriceText = PaymentUtils.formatPriceWithCode(invitationItem.totalGSTPrice, invitationItem.currency);
        } else {
            // Without a GST text the order carries no tax, and the total equals the discounted
            // subtotal.
            invitationItem.totalInvitationPrice = subTotalPrice;
        }

        // Formatted Values
        invitationItem.couponDiscountPriceText = PaymentUtils.formatPriceWithCode(discountAmount, invitationItem.currency);
        invitationItem.subTotalPrice = subTotalPrice;
        invitationItem.subTotalPriceText = PaymentUtils.formatPriceWithCode(subTotalPrice, invitationItem.currency);
        invitationItem.totalInvitationPriceText = PaymentUtils.formatPriceWithCode(invitationItem.totalInvitationPrice, invitationItem.currency);


        // Updating the Summary Details
        appliedCoupon = couponModel;
        // appliedCoupon is set only after every check passes, so the summary and the later order
        // see the coupon only once its figures are stored in invitationItem.
        refreshSummary();

        // Showing the Success Dialog for Valid Coupon Code
        String successMessage = "Coupon code applied successfully. \n\n" +
                "You have saved "+invitationItem.couponDiscountPriceText+" on this order.";
        DialogBuilder.showMessage(PaymentActivity.this, "Yay!", successMessage);

    }

    /**
     * Deep-copies an InvitationItem by writing it to a Parcel and reading it back through its
     * CREATOR. Later edits to the copy therefore do not touch the source object.
     */
    private InvitationItem copyInvitation(InvitationItem invitationItem) {
        Parcel parcel= Parcel.obtain();
        invitationItem.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        InvitationItem copy = InvitationItem.CREATOR.createFromParcel(parcel);
        // Returns the pooled Parcel once the copy has been fully read from it.
        parcel.recycle();
        return copy;
    }

    /**
     * Starts CreateInvitation with the current invitation and coupon, and blocks further taps
     * until it reports. Success opens the details screen and finishes this activity with
     * RESULT_OK. Any error restores the button and progress state and shows a message chosen by
     * error code.
     */
    private void submitOrder() {
        placeOrderButton.setEnabled(false);
        progressIndicator.setVisibility(View.VISIBLE);

        // Free orders get the upload notice at once. Paid orders get theirs from the
        // PaymentSuccessListener, which fires only after CreateInvitation has captured the
        // payment.
        if (invitationItem.totalInvitationPrice==0) {
            String lowPriorityMessage = "Uploading invitation details. Do not close this window.";
            showSnackbar(lowPriorityMessage,Snackbar.LENGTH_INDEFINITE);
        }

        new CreateInvitation(PaymentActivity.this)
                .withInvitation(invitationItem)
                .withCoupon(appliedCoupon)
                .withListener(new CreateInvitation.PaymentSuccessListener() {
                    @Override
                    public void onPaymentSuccess() {
                        String successMessage = "Payment is successful. Uploading invitation details. Do not close this window.";
                        showSnackbar(successMessage,Snackbar.LENGTH_INDEFINITE);
                    }
                })
                .setListener(new BaseAsyncTask.TaskListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is the invitation object that was passed to CreateInvitation,
                        // with the status fields that doInBackground set on it.
                        InvitationItem invitationItem = (InvitationItem) result;
                        openInvitationDetails(invitationItem);
                    }

                    @Override
                    public void onError(int errorCode) {
                        processing = false;
                        progressIndicator.setVisibility(View.GONE);
                        placeOrderButton.setEnabled(true);
                        // Without this, the indefinite snackbar from submitOrder or from the
                        // payment listener would stay on screen over the error dialog.
                        try {
                            if (snackbar!=null && snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }

                        // CreateInvitation sets 10 when the user record already holds a free
                        // invitation, and 12 when payment capture failed on both attempts. Every
                        // other code, such as 2 for a database failure or 1 when the context is
                        // gone, gets the generic message.
                        if (errorCode==10) {
                            DialogBuilder.showInfo(PaymentActivity.this.getActivity(), "Only 1 FREE Video can be created per user. Please choose a Premium Design. ");
                        } else if (errorCode==12) {
                            String message = "An error occurred while processing your payment. " +
                                    "Your order has been cancelled and payment will be refunded to your account within 4-7 days automatically. " +
                                    "\n\nIf the issue persists, create your video on our website, https://partyreel.example " +
                                    "or contact us at support@partyreel.example";
                            DialogBuilder.showInfo(PaymentActivity.this.getActivity(), message);
                        } else {
                            String message = "An error occurred while processing your invitation. " +
                                    "Your order has been cancelled. " +
                                    "If you are charged, kindly contact us at support@partyreel.example for refunding the payment.";
                            DialogBuilder.showInfo(PaymentActivity.this.getActivity(), message);
                        }
                    }

                    public void openInvitationDetails(InvitationItem invitationItem) {
                        Intent invitationIntent = new Intent(getActivity(), InvitationDetailsActivity.class);
                        invitationIntent.putExtra("invitation", invitationItem);
                        invitationIntent.putExtra("success_page", 1);
                        startActivity(invitationIntent);
                        // The result is set before finish, so the caller receives RESULT_OK after
                        // the details screen has started.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).execute();

    }

    /**
     * Fills the summary views from invitationItem. A positive total shows each priced option, the
     * GST row and the coupon rows; otherwise the free layout hides the paid-only rows and relabels
     * the delivery row. bindViews must have run first, because this reads the bound view fields.
     */
    private void refreshSummary() {

        designLabel.setText(invitationItem.templateName);
        categoryLabel.setText(invitationItem.categoryName+" "+invitationItem.subCategoryName);

        // Only totalInvitationPrice decides the layout, so any total of 0 or less takes the free
        // branch below.
        if (invitationItem.totalInvitationPrice>0) {
            videoPriceLabel.setText(invitationItem.invitationPriceText);

            if (invitationItem.expressDelivery) {
                deliveryPriceLabel.setText(invitationItem.expressDeliveryPriceText);
            } else {
                deliveryPriceLabel.setText("Not Opted");
            }

            resolutionTitle.setText(invitationItem.resolutionText);
            finalPriceTitle.setText(invitationItem.totalInvitationPriceText);

            if (invitationItem.hasWatermark) {
                findViewById(R.id.remove_watermark_container).setVisibility(View.VISIBLE);
                if (invitationItem.removeWatermark) {
                    removeWatermarkPriceLabel.setText(invitationItem.removeWatermarkPriceText);
                } else {
                    removeWatermarkPriceLabel.setText("Not Opted");
                }
            } else {
                findViewById(R.id.remove_watermark_container).setVisibility(View.GONE);
            }


            if (invitationItem.hasBrideFirstOption) {
                findViewById(R.id.bride_side_container).setVisibility(View.VISIBLE);
                // When bride-first is not chosen, the row names the groom side with no price;
                // otherwise it shows the extra charge.
                if (!invitationItem.showBrideFirst) {
                    invitationSideTitle.setText("Invitation From");
                    brideFirstPriceLabel.setText("Groom Side");
                } else {
                    invitationSideTitle.setText("Bride Details First");
                    brideFirstPriceLabel.setText(invitationItem.showBrideFirstPriceText);
                }
            } else {
                findViewById(R.id.bride_side_container).setVisibility(View.GONE);
            }

            findViewById(R.id.gst_container).setVisibility(View.VISIBLE);
            totalGstLabel.setText(invitationItem.totalGSTPriceText);
            // The pre-tax line is derived as total minus GST rather than read from subTotalPrice.
            // For example, 1003 − 153 gives 850.
            totalPriceLabel.setText(PaymentUtils.formatPriceWithCode(invitationItem.totalInvitationPrice-invitationItem.totalGSTPrice, invitationItem.currency));


            // couponCode is set only by applyCoupon on the working copy. After removeCoupon, the
            // fresh copy hides both coupon rows unless originalInvitation itself carried a code.
            if (invitationItem.couponCode!=null) {
                findViewById(R.id.coupon_code_container).setVisibility(View.VISIBLE);
                findViewById(R.id.coupon_discount_container).setVisibility(View.VISIBLE);
                couponDiscountLabel.setText(invitationItem.couponDiscountPriceText);

                TextView couponCodeLabel = findViewById(R.id.coupon_code);
                couponCodeLabel.setText(invitationItem.couponCode);
            } else {
                findViewById(R.id.coupon_code_container).setVisibility(View.GONE);
                findViewById(R.id.coupon_discount_container).setVisibility(View.GONE);
            }

            placeOrderButton.setText("Pay "+invitationItem.totalInvitationPriceText);

        } else {
            ((LabelView)findViewById(R.id.delivery_mode)).setText("Estimated Delivery");
            deliveryPriceLabel.setText("2 Days");

            resolutionTitle.setText(invitationItem.resolutionText);
            videoPriceLabel.setText("FREE");
            finalPriceTitle.setText("FREE");

            // Hides the paid-only rows. The coupon containers keep whatever visibility the layout
            // or an earlier call gave them.
            findViewById(R.id.remove_watermark_container).setVisibility(View.GONE);
            findViewById(R.id.bride_side_container).setVisibility(View.GONE);
            findViewById(R.id.gst_container).setVisibility(View.GONE);
            placeOrderButton.setText("Place Order");

        }

    }

    /**
     * Discards the coupon by restoring a fresh copy of the original. The coupon task's error path
     * also calls this, so a failed lookup clears a previously applied coupon.
     */
    private void removeCoupon() {
        invitationItem = copyInvitation(originalInvitation);
        appliedCoupon = null;
        refreshSummary();
        String message = "Coupon Code Removed.";
        showSnackbar(message, Snackbar.LENGTH_SHORT);
    }

    /**
     * Runs ApplyCouponCodeTask for the code returned by the coupon screen. A valid response goes
     * through applyCoupon, which still enforces the minimum-order and template rules locally.
     * Error code 1 means the server rejected the code with a 400, and the task has already shown
     * the server's message, so no second dialog follows.
     */
    public void applyCouponCode(String couponCode) {
        new ApplyCouponCodeTask(getActivity())
                .withCouponCode(couponCode)
                .withCurrency(invitationItem.currency)
                .setListener(new BaseAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                CouponModel couponModel = (CouponModel) result;
                onCouponValid(couponModel);
            }

            @Override
            public void onError(int errorCode) {
                // removeCoupon drops any earlier discount, so a failed lookup never leaves an
                // older coupon in place.
                progressIndicator.setVisibility(View.GONE);
                removeCoupon();
                if (errorCode!=1) {
                    String message = "An error occurred while trying to apply this coupon. Please try later or contact support if the issue persists. ";
                    DialogBuilder.showInfo(PaymentActivity.this.getActivity(), message);
                }
            }

            public void onCouponValid(CouponModel couponModel) {
                progressIndicator.setVisibility(View.GONE);
                applyCoupon(couponModel);
            }
        }).execute();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // Opens a detailed view of the order, passing both the working invitation and the
        // template.
        findViewById(R.id.verify_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View Detailed Summary of the Invitation
                Intent summaryIntent = new Intent(PaymentActivity.this.getActivity(), ViewInvitationDetailsActivity.class);
                summaryIntent.putExtra("invitation", invitationItem);
                summaryIntent.putExtra("template", templateItem);
                startActivity(summaryIntent);
            }
        });

        findViewById(R.id.apply_coupon_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent couponCodeIntent = new Intent(PaymentActivity.this.getActivity(), ApplyCouponActivity.class);
                // The coupon screen receives the original subtotal rather than the current one, so
                // an applied coupon does not lower the value it checks against.
                couponCodeIntent.putExtra("order_value", originalInvitation.subTotalPrice);
                // requireNonNull throws if nobody is signed in. checkLoginAndRefresh sends
                // signed-out users to login, or closes this screen, before this can normally be
                // reached.
                couponCodeIntent.putExtra("user_id", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
                // onActivityResult matches 1256 to read back the chosen coupon code.
                startActivityForResult(couponCodeIntent, 1256);
            }
        });

        findViewById(R.id.remove_coupon_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCoupon();
            }
        });

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: connectivity first, then a signed-in user. Either
                // failure returns with a dialog before anything is sent or charged.
                if (!NetworkUtils.isNetworkConnected()) {
                    String message = "You are not connected to the internet. ";
                    DialogBuilder.showInfo(PaymentActivity.this.getActivity(), message);
                    return;
                }

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user==null) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Un-authenticated User placing an order"));
                    String message = "An error occurred while authenticating. Restart app and try again!";
                    alertDialog = DialogBuilder.showInfo(PaymentActivity.this.getActivity(), message);
                    return;
                }

                AnalyticsUtils.logBeginCheckout(invitationItem);

                // Subscribes this device to a messaging topic named after the invitation ID before
                // any payment starts.
                FirebaseMessaging.getInstance().subscribeToTopic(invitationItem.invitationId);

                invitationItem.emailAddress = user.getEmail();
                invitationItem.userId = user.getUid();
                invitationItem.userName = user.getDisplayName();

                // Admin users skip the checkout even for priced orders and go straight to
                // submitOrder. Their CreateInvitation also skips payment capture.
                boolean isAdminUser = PaymentUtils.isAdminUser(user);

                if (invitationItem.totalInvitationPrice>0 && !isAdminUser) {
                    final Checkout co = new Checkout();

                    try {
                        JSONObject options = new JSONObject();
                        options.put("name", "PartyReel.example");
                        options.put("description", "Beautiful Video Invitations");
                        options.put("currency", invitationItem.currency.toUpperCase());
                        // The amount is the total truncated to an int and sent as text. For
                        // example, 1003.7 becomes "1003"; capturePayment later sends the same
                        // truncated value.
                        options.put("amount", String.valueOf((int) invitationItem.totalInvitationPrice));

                        JSONObject prefill = new JSONObject();
                        prefill.put("email", user.getEmail());
                        options.put("prefill", prefill);

                        JSONObject theme = new JSONObject();
                        theme.put("color", "#1b518c");
                        options.put("theme", theme);

                        String detailsLink = "https://partyreel.example/admin/view/"+invitationItem.invitationId;

                        // These notes attach the user, invitation and template identifiers to the
                        // payment, so the payment can be matched to this order.
                        JSONObject orderNotes = new JSONObject();

                        orderNotes.put("Order Type", "PartyReel");
                        orderNotes.put("Source", "PartyReel Android App | "+invitationItem.appVersionCode);
                        orderNotes.put("User ID", user.getUid());
                        orderNotes.put("Email ID", user.getEmail());
                        orderNotes.put("Invitation ID", invitationItem.invitationId);
                        orderNotes.put("Template Name", invitationItem.templateName+" | "+invitationItem.templateId);
                        orderNotes.put("Details", detailsLink);

                        String referSource = "N/A";

                        // applyCoupon sets referrerSource for template-bound coupons; otherwise it
                        // keeps whatever came with the invitation. "N/A" is used when it is null.
                        if (invitationItem.referrerSource!=null) {
                            referSource = invitationItem.referrerSource;
                        }
                        orderNotes.put("Referrer", referSource);

                        options.put("notes", orderNotes);

                        co.setImage(R.drawable.ic_app_icon);

                        co.setFullScreenDisable(true);

                        // open shows the checkout and returns. The result arrives later in
                        // onPaymentSuccess or onPaymentError on this activity.
                        co.open(PaymentActivity.this, options);

                        // Runs only when open did not throw, because an exception jumps to the
                        // catch and skips the pending save.
                        savePendingInvitation();

                    } catch (Exception e) {
                        Toast.makeText(PaymentActivity.this.getActivity(), "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    invitationItem.emailAddress = user.getEmail();
                    invitationItem.userId = user.getUid();
                    invitationItem.userName = user.getDisplayName();

                    // Updating Payment and Invitation Status
                    invitationItem.paymentStatus = CategoryTitles.PaymentStatus.PAID.getValue();
                    invitationItem.invitationStatus = CategoryTitles.InvitationStatus.CREATED.getValue();

                    invitationItem.createdDateTime = System.currentTimeMillis();
                    invitationItem.createdDateTimeText = DateUtils.formatDateTimeStamp(System.currentTimeMillis());
                    submitOrder();
                }
            }
        });

    }

    @Override
    public void bindViews() {
        super.bindViews();

        progressIndicator = findViewById(R.id.progress_view);
        progressIndicator.setVisibility(View.GONE);

        designLabel = findViewById(R.id.design);
        categoryLabel = findViewById(R.id.category);

        resolutionTitle = findViewById(R.id.video_resolution);
        videoPriceLabel = findViewById(R.id.video_price);
        deliveryPriceLabel = findViewById(R.id.delivery_price);
        removeWatermarkPriceLabel = findViewById(R.id.remove_watermark_price);
        couponDiscountLabel = findViewById(R.id.coupon_discount);

        invitationSideTitle = findViewById(R.id.invitation_side);
        brideFirstPriceLabel = findViewById(R.id.bride_first_price);

        totalPriceLabel = findViewById(R.id.total_price);
        totalGstLabel = findViewById(R.id.total_gst);
        finalPriceTitle = findViewById(R.id.final_price);

        placeOrderButton = findViewById(R.id.place_order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6579 is the login request from checkLoginAndRefresh: a signed-in user with RESULT_OK
        // reloads the summary, and anything else closes this screen. 1256 is the coupon screen,
        // and a result without a coupon_code extra is ignored.
        if (requestCode==6579) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user!=null && resultCode==RESULT_OK) {
                AnalyticsUtils.logSignUp();
                checkLoginAndRefresh();
            } else {
                finish();
            }
        }  else if (requestCode == 1256) {
            if (data!=null) {
                String couponCode = data.getStringExtra("coupon_code");
                if (couponCode!=null)
                    applyCouponCode(couponCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a message while processing is set, and silently ignored while the
        // progress indicator is visible. Only when neither holds does it cancel with
        // RESULT_CANCELED.
        if (processing) {
            String message = "Processing. Please wait!";
            showMessage(message);
        } else {
            if (progressIndicator.getVisibility()!=View.VISIBLE) {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The invitation is read and copied before bindViews, and bindViews
        // runs before checkLoginAndRefresh, whose refreshSummary writes to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);

        setupToolbar(R.id.app_toolbar, "Pay & Create Video",true);

        invitationItem = getIntent().getParcelableExtra("invitation");
        templateItem = getIntent().getParcelableExtra("template");

        // The copy is taken before any coupon, so it keeps the undiscounted prices for later
        // resets.
        originalInvitation = copyInvitation(invitationItem);

        // A zero total is a free order, so the title drops the payment wording.
        if (invitationItem.totalInvitationPrice==0) {
            setToolbarTitle("Review & Create Video");
        }

        bindViews();
        checkLoginAndRefresh();
        setupListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Tags crash reports from this screen with the invitation ID.
        FirebaseCrashlytics.getInstance().setCustomKey("Invitation ID", invitationItem.invitationId);
    }



    /**
     * Shows a dialog chosen from the checkout's error code and description, then resets the busy
     * state. Failures other than cancellation are recorded with the error code, the payment ID and
     * the invitation ID. Any exception inside is only printed.
     */
    @Override
    public void onPaymentError(int errorCode, String s, PaymentData paymentData) {
        try {
            // Payment Error
            if (errorCode==6) {

                // Device lacks the required TLS support
                alertDialog = DialogBuilder.showInfoWithAction(PaymentActivity.this, "An error occurred during payment. " +
                        "Your device doesn't support the latest version of TLS Security. PartyReel will not work in your device. " +
                        "Kindly create your invitation using our website, https://partyreel.example.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's button closes it and leaves the screen with
                        // RESULT_CANCELED, because the message says payment cannot proceed on this
                        // device.
                        if (alertDialog!=null)
                            alertDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Payment Failed. Error : " + s));
            } else {

                // A description containing "payment_cancelled" is treated as the user backing out.
                // It gets a gentler dialog and no crash report below.
                if (s!=null && s.contains("payment_cancelled")) {
                    String message = "You have cancelled the payment. So the order was not placed. " + "\n\n"
                            +"Kindly complete the payment to get your Video Invitation created. " +"\n\n"
                            +"For any assistance, contact our Support Team at support@partyreel.example.";
                    DialogBuilder.showMessage(this.getActivity(), "Payment Cancelled", message);
                } else {
                    String message = "Your payment for Video Invitation is not processed successfully. " + "\n\n"
                            +"If money is deducted from your account, it will be credited back within 4-5 working days automatically. " +"\n\n"
                            + "If the issue persists, please try with a different mode of payment or place the order through our website. "+"\n\n"
                            + "For any assistance, contact our Support Team at support@partyreel.example.";
                    DialogBuilder.showMessage(this.getActivity(), "Payment Failed", message);
                }
            }
            processing = false;
            progressIndicator.setVisibility(View.GONE);

            // This reporting block reads paymentData.getPaymentId(). The surrounding try catches
            // any exception thrown here.
            if (s!=null && !s.contains("payment_cancelled")) {
                FirebaseCrashlytics.getInstance().setCustomKey("Error Code", errorCode);
                FirebaseCrashlytics.getInstance().setCustomKey("Payment ID", paymentData.getPaymentId());
                FirebaseCrashlytics.getInstance().setCustomKey("Invitation ID", invitationItem.invitationId);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Payment Failed. Error : " + s));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the checkout's payment ID, which capturePayment sends to the server, along with the
     * payer's contact, and then submits the order. The checkout's email is used only when the
     * signed-in user had none. An exception stops before submitOrder and only clears the busy
     * state.
     */
    @Override
    public void onPaymentSuccess(String razorPayId, PaymentData paymentData) {
        try {

            invitationItem.invitationStatus = CategoryTitles.InvitationStatus.CREATED.getValue();
            invitationItem.paymentId = razorPayId;
            invitationItem.phoneNumber = paymentData.getUserContact();

            if (invitationItem.emailAddress==null) {
                invitationItem.emailAddress  = paymentData.getUserEmail();
            }

            invitationItem.createdDateTime = System.currentTimeMillis();
            invitationItem.createdDateTimeText = DateUtils.formatDateTimeStamp(System.currentTimeMillis());

            // Tracking Purchase
            AnalyticsUtils.logPurchase(invitationItem);
            submitOrder();
        } catch (Exception e) {
            processing = false;
            progressIndicator.setVisibility(View.GONE);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Without a signed-in user, this starts LoginActivity with request 6579, which
     * onActivityResult handles. With a user, it redraws the summary.
     */
    @Override
    public void checkLoginAndRefresh() {
        super.checkLoginAndRefresh();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user==null) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(loginIntent, 6579);
        } else {
            refreshSummary();
        }
    }


    // AsyncTasks

    static class ApplyCouponCodeTask extends BaseAsyncTask<Void, Void, Boolean> {

        /**
         * The task posts the code, the currency and the current user's ID and email to the coupon
         * validation endpoint on a background thread. A 200 response is parsed into couponModel. A
         * 400 keeps the body as errorMessage and turns statusCode into 1; other HTTP codes stay as
         * they are; an exception sets 2.
         */
        private String couponCode;
        private String currency;
        private CouponModel couponModel;
        /**
         * statusCode doubles as the error code passed to notifyError. After doInBackground it
         * holds either the raw HTTP code or one of the task's own codes, 1 or 2.
         */
        private int statusCode = 0;
        private String errorMessage = null;

        public ApplyCouponCodeTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            try {

                // Gson writes ApplyCouponItem's public fields under their own names, so the
                // request JSON has couponCode, currency, userId and emailAddress keys.
                ApplyCouponItem couponItem = new ApplyCouponItem();
                couponItem.couponCode = couponCode;
                couponItem.currency = currency;
                couponItem.userId = user.getUid();
                couponItem.emailAddress = user.getEmail();

                Gson gson = new Gson();
                String couponJSON = gson.toJson(couponItem, ApplyCouponItem.class);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), couponJSON);

                Request request = new Request.Builder()
                        .url("https://partyreel.example/api/external/order/validate-coupon")
                        .post(requestBody)
                        .build();

                OkHttpClient httpClient = new OkHttpClient();
                // execute blocks until the response arrives, which is acceptable because
                // doInBackground runs off the main thread.
                Response response = httpClient.newCall(request).execute();
                statusCode = response.code();
                ResponseBody  responseBody = response.body();

                if (statusCode == 200 && responseBody != null) {
                    String json = responseBody.string();
                    Log.e("Response", json);
                    Gson couponGSON = new Gson();
                    couponModel = couponGSON.fromJson(json, CouponModel.class);
                    return true;
                } else  if (statusCode == 400 && responseBody != null) {
                    errorMessage = responseBody.string();
                    // Remapping 400 to 1 lets the activity tell a rejected code, whose server
                    // message is shown in onPostExecute, apart from other failures.
                    statusCode = 1;
                }
                response.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Coupon Code", couponCode);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                statusCode = 2;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Context context = contextReference.get();
            // A lost context is still reported, with code 3, so every run ends in either
            // notifyError or notifySuccess.
            if (context==null) {
                notifyError(3);
                return;
            }

            if (!result) {
                // The server's 400 body is shown as-is in an info dialog before the error is
                // reported.
                if (errorMessage!=null)
                    DialogBuilder.showInfo((BaseActivity) context, errorMessage);
                notifyError(statusCode);
            } else {
                notifySuccess(couponModel);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // CookieHandler.setDefault replaces the default cookie handler for the whole process,
            // not just for this task.
            CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
        }

        /**
         * These setters return this so they can chain before setListener and execute. Both must be
         * called first, because doInBackground reads the values.
         */
        public ApplyCouponCodeTask withCouponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        public ApplyCouponCodeTask withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        @Keep
        static public class ApplyCouponItem {
            public String couponCode;
            public String currency;
            public String userId;
            public String emailAddress;
        }
    }

    /**
     * Creates the order in the background. It captures payment for priced non-admin orders, then
     * reads and updates the user's record and writes the invitation. The Boolean result and
     * errorCode drive onPostExecute, and publishProgress serves only as the payment-captured
     * signal.
     */
    static class CreateInvitation extends BaseAsyncTask<Void, Void, Boolean> {

        private DatabaseReference databaseReference;
        private UserDetailItem userDetail;
        private InvitationItem invitation;
        private CouponModel couponModel;
        private PaymentSuccessListener successListener;

        /**
         * errorMessage holds the server's paymentError from a 400 capture response and is only
         * sent to Crashlytics. errorCode is what the error path reports.
         */
        String errorMessage = null;
        int errorCode = 0;

        /**
         * Called on the main thread through onProgressUpdate once capture succeeds, before the
         * database writes begin.
         */
        public interface PaymentSuccessListener {
            void onPaymentSuccess();
        }

        /**
         * Request body for the capture endpoint. The amount is a string holding the truncated
         * integer total.
         */
        @Keep
        public static class RazorpayCaptureItem {
            public String paymentId;
            public String paymentAmount;
        }

        /**
         * The shape of the capture endpoint's JSON reply, parsed for both 200 and 400 responses.
         */
        @Keep
        public static class PaymentCaptureStatusItem {
            public boolean paymentStatus;
            public String paymentError;
        }


        public CreateInvitation(Context context) {
            super(context);
        }

        /**
         * Builds a 50% coupon for the same template on the other invitation side. It is returned
         * only for INR orders that have the side option, a total of at least 7000 and no side
         * offer used, and only when allowInvitationSideOffer is on; otherwise, or on any
         * exception, the result is null. For example, a subtotal of 8000 gives a cap of 4000 and a
         * minimum order of 8000.
         */
        private CouponModel createBrideFirstCoupon(InvitationItem invitationItem) {
            try {
                // Offer a coupon for the other invitation side on INR orders of at least 7000
                if (!invitationItem.currency.equals("INR") || !invitationItem.hasBrideFirstOption
                        || invitationItem.totalInvitationPrice<7000
                ||  invitationItem.isInvitationSideOfferApplied) {
                    return null;
                }

                if (PrideRenApplication.allowInvitationSideOffer) {
                    CouponModel otherSideDetailsCoupon = new CouponModel();
                    otherSideDetailsCoupon.couponCode = TextFormatUtils.getUpperSuffix(invitationItem.invitationId);
                    otherSideDetailsCoupon.couponType = "single";
                    otherSideDetailsCoupon.discountMode = "percentage";
                    otherSideDetailsCoupon.discount = 50;
                    otherSideDetailsCoupon.maxDiscount = invitationItem.subTotalPrice/2F;
                    otherSideDetailsCoupon.currency = "INR";
                    // A minimum order equal to this subtotal means the next order must be at least
                    // as large; applyCoupon checks it against the pre-discount total.
                    otherSideDetailsCoupon.minOrderValue = invitationItem.subTotalPrice;
                    // Binding the coupon to this template makes applyCoupon set
                    // isInvitationSideOfferApplied when the coupon is redeemed, so that order
                    // earns no further side coupon.
                    otherSideDetailsCoupon.applicableTheme = invitationItem.templateId;
                    otherSideDetailsCoupon.applicableThemeName = invitationItem.templateName;

                    String offerTitle = "Flat 50% discount on your "+invitationItem.templateName;

                    // The side named is the opposite of this order's choice: bride-first orders
                    // advertise the groom side, and other orders advertise the bride side.
                    offerTitle+=" ("+((invitationItem.showBrideFirst) ? "Groom Side" : "Bride Side")+") ";

                    offerTitle+=invitationItem.categoryName+" invitation video order. Maximum Discount: ";
                    offerTitle+=PaymentUtils.formatPriceWithCode(invitationItem.subTotalPrice/2F, "INR");

                    otherSideDetailsCoupon.couponDescription = offerTitle;

                    return otherSideDetailsCoupon;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return  null;
        }

        /**
         * The steps run in order and stop at the first failure: capture (for priced non-admin
         * orders), read the user record, allow one free invitation per user, append the order and
         * any coupons, then write the invitation and the user record together.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            boolean isAdminUser = PaymentUtils.isAdminUser(user);

            if (invitation.totalInvitationPrice>0 && !isAdminUser) {
                boolean paymentStatus;
                // Capturing Payment, retried once on failure
                paymentStatus = capturePayment();

                if (!paymentStatus) {
                    FirebaseCrashlytics.getInstance().log("Retrying Payment");
                    paymentStatus = capturePayment();
                }

                if (!paymentStatus) {
                    errorCode = 12;
                    return false;
                } else {
                    // Triggers onProgressUpdate on the main thread, which notifies the
                    // PaymentSuccessListener.
                    publishProgress();
                }
            }

            int freeInvitationCount = 0;

            try {
                // Tasks.await blocks this background thread until the read completes. A failure
                // here returns code 2 before anything is written.
                DataSnapshot userSnapshot = (DataSnapshot) Tasks.await(new BaseAsyncTask.QueryTask(databaseReference
                        .child("app_data")
                        .child("users")
                        .child(user.getUid())
                        .getRef()).getTask());
                userDetail = userSnapshot.getValue(UserDetailItem.class);
            } catch (Exception e) {
                // A record that can't be read is not replaced: the order fails instead.
                e.printStackTrace();
                errorCode = 2;
                return false;
            }

            try {

                // A user with no record yet gets a new one, seeded with the order's email address.
                if (userDetail==null) {
                    userDetail = new UserDetailItem();
                    userDetail.emailId = invitation.emailAddress;
                }

                if (userDetail.invitationItems==null) {
                    userDetail.invitationItems = new ArrayList<>();
                }

                // Check if a Free Invitation is Already Created
                if (invitation.totalInvitationPrice==0 && !isAdminUser) {
                    // Any earlier entry whose price text equals "FREE", ignoring case, blocks
                    // another free order with code 10. Admins and priced orders skip this check.
                    for (UserDetailItem.UserInvitationItem item : userDetail.invitationItems) {
                        if (item.invitationPrice.equalsIgnoreCase("FREE")) {
                            freeInvitationCount = 1;
                            break;
                        }
                    }

                    if (freeInvitationCount>0) {
                        errorCode = 10;
                        return false;
                    }
                }

                UserDetailItem.UserInvitationItem invitationItem = new UserDetailItem.UserInvitationItem();
                invitationItem.invitationId = invitation.invitationId;
                invitationItem.videoId = invitation.templateId;
                invitationItem.categoryId = invitation.categoryId;
                invitationItem.currency = invitation.currency;
                // The user's order list stores the formatted total text, which is the value the
                // free check above compares against.
                invitationItem.invitationPrice = invitation.totalInvitationPriceText;
                invitationItem.invitationDate = invitation.createdDateTimeText;
                userDetail.invitationItems.add(invitationItem);

                // Adding the Coupon to the User Account - If it's Single Time Use
                try {
                    // Only single-use coupons are recorded as used. The inner try keeps any
                    // failure here from cancelling the order.
                    if (couponModel!=null && couponModel.couponType.equals("single")) {
                        if (userDetail.usedCoupons==null) {
                            userDetail.usedCoupons = new ArrayList<>();
                        }
                        userDetail.usedCoupons.add(couponModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                invitation.paymentStatus = CategoryTitles.PaymentStatus.PAID.getValue();

                // Adding a Coupon for Invitation Side [Bride Details First / Groom Details First] Next time
                CouponModel sideCoupon = createBrideFirstCoupon(invitation);
                if (sideCoupon!=null) {
                    if (userDetail.availableCoupons == null) {
                        userDetail.availableCoupons = new ArrayList<>();
                    }
                    userDetail.availableCoupons.add(sideCoupon);
                    invitation.invitationSideCouponAdded = true;
                }

                // The app-level reviewOrders flag decides whether new orders start on hold for
                // internal review or go straight to processing.
                if (PrideRenApplication.reviewOrders) {
                    invitation.invitationStatus = CategoryTitles.InvitationStatus.ON_HOLD_INTERNAL.getValue();
                    invitation.remarks = "Review and Approve.";
                } else {
                    invitation.invitationStatus = CategoryTitles.InvitationStatus.PROCESSING.getValue();
                }

                // Both paths go into one updateChildren call, so the invitation and the updated
                // user record are stored together or not at all. Tasks.await waits for the write,
                // and a failure gives code 2.
                Map userMap = new HashMap<String, Object>();
                userMap.put("/app_data/invitations/"+invitation.invitationId, invitation);
                userMap.put("/app_data/users/"+user.getUid(), userDetail);

                Task<Void> dbTask = databaseReference.updateChildren(userMap);
                Tasks.await(dbTask);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Invitation ID", invitation.invitationId);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                errorCode = 2;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A lost context reports code 1. A failure logs any capture message and reports
            // errorCode. A success hands back the same invitation object and then sends the
            // post-create notice.
            super.onPostExecute(result);

            Context context = contextReference.get();
            if (context==null) {
                notifyError(1);
                return;
            }

            if (!result) {
                if (errorMessage!=null)
                    FirebaseCrashlytics.getInstance().recordException(new Exception(errorMessage));
                notifyError(errorCode);
            } else {
                notifySuccess(invitation);
                notifyOrderCreated();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the main thread after publishProgress, so the listener can update views
            // directly.
            super.onProgressUpdate(values);
            if (successListener!=null) {
                successListener.onPaymentSuccess();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database root is taken here, before doInBackground runs, because doInBackground
            // relies on it being set.
            databaseReference = FirebaseDatabase.getInstance().getReference();
            CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
        }

        /**
         * Asks the server to capture invitation.paymentId for the truncated integer total. On a
         * 200 it returns the server's paymentStatus; on a 400 it stores paymentError and returns
         * false. Any other status returns false with no message, and an exception sets errorCode
         * 305 and returns false.
         */
        public boolean capturePayment() {
            RazorpayCaptureItem captureItem = new RazorpayCaptureItem();
            captureItem.paymentId = invitation.paymentId;
            // For example, a total of 1003.7 is sent as "1003", the same amount given to the
            // checkout.
            captureItem.paymentAmount = String.valueOf((int)invitation.totalInvitationPrice);

            Gson gson = new Gson();
            String paymentRequest = gson.toJson(captureItem, RazorpayCaptureItem.class);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paymentRequest);

            try {
                Request request = new Request.Builder()
                        .url("https://partyreel.example/api/payment/capture/v3")
                        .post(requestBody)
                        .build();

                OkHttpClient httpClient = new OkHttpClient();
                Response response = httpClient.newCall(request).execute();
                int statusCode = response.code();
                ResponseBody  responseBody = response.body();

                if (statusCode==200 && responseBody!=null) {
                    String responseJSON = responseBody.string();
                    Log.e("Response", responseJSON);
                    Gson responseGSON = new Gson();
                    PaymentCaptureStatusItem statusItem = responseGSON.fromJson(responseJSON, PaymentCaptureStatusItem.class);
                    return statusItem.paymentStatus;
                } else if (statusCode==400 && responseBody!=null) {
                    String responseJSON = responseBody.string();
                    Gson responseGSON = new Gson();
                    PaymentCaptureStatusItem statusItem = responseGSON.fromJson(responseJSON, PaymentCaptureStatusItem.class);
                    errorMessage = statusItem.paymentError;
                }
                response.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Payment ID", invitation.paymentId);
                FirebaseCrashlytics.getInstance().setCustomKey("Payment Error", errorMessage == null ? "" : errorMessage);
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error occurred while capturing payment. "));
                e.printStackTrace();
                errorCode = 305;
                return false;
            }

            return false;
        }

        /**
         * Tells the server the order was created, asynchronously with enqueue. The reply is
         * ignored apart from closing it, so the order's success does not depend on this call. It
         * also stores "Returning" as the referrer_source preference.
         */
        public void notifyOrderCreated() {
            try {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
                String invitationURL = "https://partyreel.example/api/external/order/post-create/"+invitation.invitationId;

                Request request = new Request.Builder()
                        .url(invitationURL)
                        .post(requestBody)
                        .build();

                OkHttpClient httpClient = new OkHttpClient();
                httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // API Success nothing to do but release the response
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }
                });

                PreferenceUtils.putStringPref("referrer_source", "Returning");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Must be called before execute, because doInBackground reads the invitation directly.
         * withCoupon and withListener are optional, since a null coupon and a null listener are
         * both checked where they are used.
         */
        public CreateInvitation withInvitation(InvitationItem invitationItem) {
            this.invitation = invitationItem;
            return this;
        }

        public CreateInvitation withCoupon(CouponModel couponModel) {
            this.couponModel = couponModel;
            return this;
        }

        public CreateInvitation withListener(PaymentSuccessListener successListener) {
            this.successListener = successListener;
            return this;
        }
    }
}
