/*
 * Exercises PaymentActivity on orders priced through the review helpers, against a local
 * BackendServer that is started and stopped around each test. Before each test the services are
 * reset and GST collection is switched on. openPayment prices an INR order for a template with the
 * chosen options and opens Payment with the intent Review would start. applyCoupon and
 * awaitStarted wait for backend and database work by polling through await. The tests cover the
 * price summary, coupon arithmetic and limits, unpaid and cancelled checkout, a refused capture,
 * and a free order followed from storage to the My Videos list, plus the one-free-video limit.
 */
package com.prideren.app;

import static com.prideren.app.CreateInvitationFlowTest.await;
import static com.prideren.app.CreateInvitationFlowTest.idle;
import static com.prideren.app.CreateInvitationFlowTest.snackbarText;
import static com.prideren.app.CreateInvitationFlowTest.text;
import static com.prideren.app.CreateInvitationFlowTest.texts;
import static com.prideren.app.LoginFlowTest.dialogMessage;
import static com.prideren.app.ReviewDetailsFlowTest.confirm;
import static com.prideren.app.ReviewDetailsFlowTest.openReview;
import static com.prideren.app.ReviewDetailsFlowTest.order;
import static com.prideren.app.ReviewDetailsFlowTest.setCurrency;
import static com.prideren.app.ReviewDetailsFlowTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prideren.app.activities.invitation.FetchInvitationDetailsActivity;
import com.prideren.app.activities.invitation.InvitationDetailsActivity;
import com.prideren.app.activities.payment.PaymentActivity;
import com.prideren.app.activities.payment.ReviewDetailsActivity;
import com.prideren.app.models.CouponModel;
import com.prideren.app.models.InvitationItem;
import com.razorpay.PaymentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;

/** The payment summary, coupons, free and paid orders; a free order end to end. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    @Before
    public void setUp() throws Exception {
        // Order matters: resetServices also clears the remote config, so collectGst must come
        // after it, or GST would be off for the whole test.
        ReviewDetailsFlowTest.resetServices();
        ReviewDetailsFlowTest.collectGst();
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the next setUp can start its own server.
        BackendServer.stop();
    }

    @Test
    public void paidOrderSummaryCouponAndUnpaidCheckout() throws Exception {
        signIn("asha@example.com");
        PaymentActivity payment = openPayment(3, R.id.resolution_1080p, R.id.standard_delivery, R.id.remove_watermark, R.id.show_bride_first);
        assertEquals("Royal Mandap", text(payment, R.id.design));
        assertEquals("1080p - (Full HD)", text(payment, R.id.video_resolution));
        // 1080p 699 + watermark 149 + bride first 99 = 947, with standard delivery adding nothing.
        // GST is 0.18 x 947 = 170.46, and 1117.46 is shown rounded as 1117.
        assertEquals("INR 699", text(payment, R.id.video_price));
        assertEquals("INR 170.46", text(payment, R.id.total_gst));
        assertEquals("INR 1117", text(payment, R.id.final_price));

        // WELCOME10 (backend coupon file): 10% of 947, below its cap, then GST on the rest.
        assertEquals("Coupon code applied successfully. \n\nYou have saved INR 94.70 on this order.", applyCoupon(payment, "welcome10"));
        assertEquals("WELCOME10", text(payment, R.id.coupon_code));
        // 947 - 94.70 = 852.30. The GST of 153.36 is 18% of 852, the whole-number part, while the
        // payable keeps the fraction: 852.30 + 153.36 = 1005.66, shown as 1006.
        assertEquals("INR 153.36", text(payment, R.id.total_gst));
        assertEquals("Pay INR 1006", text(payment, R.id.place_order));
        // Removing the coupon restores the undiscounted total and hides the coupon row.
        payment.findViewById(R.id.remove_coupon_code).performClick();
        assertEquals("Coupon Code Removed.", snackbarText(payment));
        assertEquals(View.GONE, payment.findViewById(R.id.coupon_code_container).getVisibility());
        assertEquals("Pay INR 1117", text(payment, R.id.place_order));

        // Checkout answers unpaid; a cancel reported by checkout gets its own dialog.
        payment.findViewById(R.id.place_order).performClick();
        idle();
        assertTrue(dialogMessage().startsWith("Your payment for Video Invitation is not processed successfully."));
        // Called directly with an error description whose reason is payment_cancelled, which
        // selects the cancel message instead of the unpaid one.
        payment.onPaymentError(0, "{\"error\":{\"reason\":\"payment_cancelled\"}}", new PaymentData(null, null, null));
        assertTrue(dialogMessage().startsWith("You have cancelled the payment. So the order was not placed."));

        // A payment reported as made is captured by the backend, which refuses: no order is stored.
        Dialog shown = ShadowDialog.getLatestDialog();
        payment.onPaymentSuccess("pay_1", new PaymentData("pay_1", "9000000000", "asha@example.com"));
        // Comparing against the dialog captured before the call makes await wait for a new dialog,
        // not read the cancel dialog that is still on screen.
        await(() -> ShadowDialog.getLatestDialog() != shown);
        assertTrue(dialogMessage().startsWith("An error occurred while processing your payment. Your order has been cancelled"));
        // A null value under app_data/invitations shows that no order record was written.
        assertNull(FirebaseDatabase.getInstance().getReference("app_data/invitations").get().getResult().getValue());
    }

    @Test
    public void couponRules() throws Exception {
        String uid = signIn("asha@example.com");
        // Arguments are code, mode, discount, cap, minimum order and theme. As the results below
        // show, 0 for the cap, the minimum or the theme sets no limit.
        FirebaseDatabase.getInstance().getReference("app_data/users/" + uid + "/availableCoupons").setValue(Arrays.asList(
                coupon("BIG", "flat", 100, 0, 5000, 0), coupon("NIKAH", "flat", 100, 0, 0, 54),
                coupon("MANDAP", "flat", 100, 0, 0, 3), coupon("HALF", "percentage", 50, 200, 0, 0),
                coupon("ALL", "percentage", 100, 0, 0, 0)));
        PaymentActivity payment = openPayment(3, R.id.resolution_1080p, R.id.standard_delivery, R.id.remove_watermark, R.id.show_bride_first);

        // The 947 subtotal is below BIG's 5000 minimum, so the coupon is refused and the totals
        // stay as they were.
        assertEquals("This coupon code is applicable only for orders above INR 5000.", applyCoupon(payment, "BIG"));
        assertEquals(View.GONE, payment.findViewById(R.id.coupon_code_container).getVisibility());
        assertEquals("INR 1117", text(payment, R.id.final_price));

        // Flat, on this theme: 947 - 100 = 847, GST 0.18 x 847 = 152.46, total rounded.
        applyCoupon(payment, "MANDAP");
        assertEquals("INR 100", text(payment, R.id.coupon_discount));
        assertEquals("INR 152.46", text(payment, R.id.total_gst));
        assertEquals("INR 999", text(payment, R.id.final_price));

        // Percentage capped: 50% of 947 is above the 200 cap; the new coupon replaces the last.
        applyCoupon(payment, "HALF");
        assertEquals("HALF", text(payment, R.id.coupon_code));
        assertEquals("INR 200", text(payment, R.id.coupon_discount));
        // 947 - 200 = 747, GST 0.18 x 747 = 134.46, and 881.46 is shown as 881.
        assertEquals("INR 134.46", text(payment, R.id.total_gst));
        assertEquals("INR 881", text(payment, R.id.final_price));

        // A refused coupon clears the applied one: the screen shows the order checkout is given.
        assertEquals("This coupon code is applicable only for the Nikah Mubarak video theme. ", applyCoupon(payment, "NIKAH"));
        assertEquals(View.GONE, payment.findViewById(R.id.coupon_code_container).getVisibility());
        // The payable falls back to 1117, the total without a coupon, not HALF's 881.
        assertEquals("Pay INR 1117", text(payment, R.id.place_order));

        // A 100% coupon makes the order free: no checkout.
        applyCoupon(payment, "ALL");
        // 100% of 947 with no cap leaves nothing to pay, so the price reads FREE and the button
        // switches from Pay to Place Order.
        assertEquals("FREE", text(payment, R.id.final_price));
        assertEquals("Place Order", text(payment, R.id.place_order));

        // An order that collects no GST gets none with a coupon: 947 - 100.
        FirebaseRemoteConfig.getInstance().reset();
        payment = openPayment(3, R.id.resolution_1080p, R.id.standard_delivery, R.id.remove_watermark, R.id.show_bride_first);
        applyCoupon(payment, "MANDAP");
        assertEquals("INR 847", text(payment, R.id.final_price));
    }

    @Test
    public void freeOrderIsStoredFetchedAndListedInMyVideos() throws Exception {
        String uid = signIn("meera@example.com");
        // Template 17 with standard delivery is priced FREE here, so placing it skips checkout.
        PaymentActivity payment = openPayment(17, R.id.standard_delivery);
        assertEquals("FREE", text(payment, R.id.final_price));
        payment.findViewById(R.id.place_order).performClick();
        Intent details = awaitStarted(payment, InvitationDetailsActivity.class);
        // Payment reports RESULT_OK to its caller when it hands the order to the details screen.
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        String id = ((InvitationItem) details.getParcelableExtra("invitation")).invitationId;
        // Starting the details screen with the same intent is what shows the placed-order dialog
        // checked next.
        Robolectric.buildActivity(InvitationDetailsActivity.class, details).setup();
        assertTrue(dialogMessage().startsWith("Your order for Video Invitation has been placed successfully."));

        // getResult is read at once, so this relies on get() having already completed in this test
        // setup.
        InvitationItem stored = FirebaseDatabase.getInstance().getReference("app_data/invitations/" + id).get().getResult().getValue(InvitationItem.class);
        assertEquals(uid, stored.userId);
        assertEquals(constants.CategoryTitles.PaymentStatus.PAID.getValue(), stored.paymentStatus);
        // The backend learns of the order asynchronously, so its createdOrders set is polled.
        await(() -> BackendServer.createdOrders.contains(id));

        // The notification entry opens the stored order.
        Activity fetch = Robolectric.buildActivity(FetchInvitationDetailsActivity.class, new Intent().putExtra("invitationId", id)).setup().get();
        Intent opened = awaitStarted(fetch, InvitationDetailsActivity.class);
        assertEquals("meera@example.com", ((InvitationItem) opened.getParcelableExtra("invitation")).emailAddress);

        // My Videos lists it through the backend.
        PrideRenActivity main = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        main.findViewById(R.id.navigation_my_videos).performClick();
        // The list fills only after the backend answers. await polls until the adapter has a row,
        // then returns the RecyclerView itself.
        RecyclerView list = await(() -> {
            RecyclerView view = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
            return view.getAdapter().getItemCount() > 0 ? view : null;
        });
        // Measuring and laying the list out in a 1080 x 2000 frame creates the child rows that
        // getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        String row = texts(list.getChildAt(0));
        // Each expected value is matched with a trailing "|", the separator the row text is
        // expected to carry after every field, so a longer value containing it does not match.
        assertTrue(row, row.contains(id + "|") && row.contains("Save the Date|") && row.contains("FREE|"));

        // Only one free video per user.
        PaymentActivity second = openPayment(17, R.id.standard_delivery);
        second.findViewById(R.id.place_order).performClick();
        // No screen is started on refusal; the place_order button becoming enabled again marks the
        // end of the attempt.
        await(() -> second.findViewById(R.id.place_order).isEnabled());
        assertEquals("Only 1 FREE Video can be created per user. Please choose a Premium Design. ", dialogMessage());
        assertFalse(second.isFinishing());

        // A user record that can't be read cancels the order and is kept as it is.
        FirebaseDatabase.getInstance().getReference("app_data/users/" + uid + "/usedCoupons").setValue("HALF");
        PaymentActivity third = openPayment(17, R.id.standard_delivery);
        third.findViewById(R.id.place_order).performClick();
        await(() -> third.findViewById(R.id.place_order).isEnabled());
        assertTrue(dialogMessage().startsWith("An error occurred while processing your invitation. Your order has been cancelled."));
        // The failed order writes nothing back: the unreadable value is still the plain string.
        assertEquals("HALF", FirebaseDatabase.getInstance().getReference("app_data/users/" + uid + "/usedCoupons").get().getResult().getValue());
    }

    /** Review for an INR order of the template with the given choices clicked, then Payment. */
    static PaymentActivity openPayment(int templateId, int... choices) {
        // INR is stored before Review is built so that its prices read in rupees. Callers sign in
        // first; otherwise Review would start LoginActivity and wait for its result.
        setCurrency("INR");
        ReviewDetailsActivity review = openReview(order(templateId));
        for (int choice : choices) {
            review.findViewById(choice).performClick();
        }
        // Payment is built from the intent Review would start, so it carries the priced order.
        return Robolectric.buildActivity(PaymentActivity.class, confirm(review).intent).setup().get();
    }

    /** Waits until the activity starts the given screen; other screens started meanwhile are skipped. */
    static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) throws Exception {
        // Returns null while no matching screen has been started yet, so that await tries again.
        return await(() -> {
            // Every getNextStartedActivity call removes the intent it returns, so skipped screens
            // cannot be read later.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // An intent without a component is skipped rather than dereferenced.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /** Validates the code with the backend; the message of the dialog that follows. */
    static String applyCoupon(PaymentActivity payment, String code) throws Exception {
        // The dialog showing beforehand is remembered, so the wait detects the dialog the coupon
        // check produces even when another one is already open.
        Dialog before = ShadowDialog.getLatestDialog();
        payment.applyCouponCode(code);
        await(() -> ShadowDialog.getLatestDialog() != before);
        return dialogMessage();
    }

    /**
     * Builds an INR coupon with the given limits. Only theme 54 gets a theme name, which the
     * refusal message for NIKAH quotes.
     */
    static CouponModel coupon(String code, String mode, float discount, float maxDiscount, float minOrder, int theme) {
        CouponModel coupon = new CouponModel();
        coupon.couponCode = code;
        coupon.couponDescription = code + " offer";
        coupon.discountMode = mode;
        coupon.discount = discount;
        coupon.maxDiscount = maxDiscount;
        coupon.minOrderValue = minOrder;
        coupon.applicableTheme = theme;
        coupon.applicableThemeName = theme == 54 ? "Nikah Mubarak" : null;
        coupon.currency = "INR";
        coupon.couponType = "single";
        return coupon;
    }
}
