/*
 * Signs in, opens Payment for a fixed order and drives Apply Coupon against a local BackendServer.
 * openCoupons starts the coupon screen the way Payment does and waits for its list to load. row
 * finds the row for a listed code. returnCode hands the coupon screen's result back to Payment and
 * waits for the dialog that follows the backend's answer. Disabled coupons keep the coupon screen
 * open, while a typed code is passed back for the backend to validate. The test covers an unknown
 * code and the user's own coupon.
 */
package com.prideren.app;

import static com.prideren.app.CreateInvitationFlowTest.await;
import static com.prideren.app.CreateInvitationFlowTest.snackbarText;
import static com.prideren.app.CreateInvitationFlowTest.text;
import static com.prideren.app.CreateInvitationFlowTest.texts;
import static com.prideren.app.LoginFlowTest.dialogMessage;
import static com.prideren.app.PaymentFlowTest.coupon;
import static com.prideren.app.PaymentFlowTest.openPayment;
import static com.prideren.app.ReviewDetailsFlowTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.prideren.app.activities.payment.ApplyCouponActivity;
import com.prideren.app.activities.payment.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;

/** The coupon list from the backend, a typed code, and the code validated by the backend. */
@RunWith(RobolectricTestRunner.class)
public class CouponFlowTest {

    @Before
    public void setUp() throws Exception {
        // Shared service state is reset before the backend starts, so each test begins from the
        // same state.
        ReviewDetailsFlowTest.resetServices();
        ReviewDetailsFlowTest.collectGst();
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void listedAndTypedCodesAreValidatedAndApplied() throws Exception {
        String uid = signIn("asha@example.com");
        // Storing the coupon under the signed-in user's availableCoupons is what puts FRIEND50 in
        // the coupon list below.
        FirebaseDatabase.getInstance().getReference("app_data/users/" + uid + "/availableCoupons")
                .setValue(Arrays.asList(coupon("FRIEND50", "flat", 50, 0, 0, 0)));
        PaymentActivity payment = openPayment(3, R.id.resolution_1080p, R.id.standard_delivery, R.id.remove_watermark, R.id.show_bride_first);

        // An order worth INR 947 before GST: FLAT150 (from INR 1499) is listed but disabled, with its reason.
        ApplyCouponActivity coupons = openCoupons(payment);
        View flat150 = row(coupons, "FLAT150");
        assertTrue(texts(flat150).contains("This coupon is applicable only for orders above INR 1499."));
        flat150.performClick();
        assertEquals("This coupon is applicable only for orders above INR 1499.", dialogMessage());
        // A disabled coupon only shows its reason, and the screen stays open.
        assertFalse(coupons.isFinishing());

        coupons.findViewById(R.id.apply_coupon_code).performClick();
        assertEquals("Enter a valid coupon code.", dialogMessage());
        ((EditText) coupons.findViewById(R.id.coupon_code_input)).setText(" nosuch ");
        coupons.findViewById(R.id.apply_coupon_code).performClick();
        assertTrue(coupons.isFinishing());
        returnCode(payment, coupons);
        assertEquals("Invalid coupon code.", dialogMessage());
        assertEquals("Coupon Code Removed.", snackbarText(payment));

        // The user's own coupon, picked from the list, is validated and applied.
        coupons = openCoupons(payment);
        row(coupons, "FRIEND50").performClick();
        returnCode(payment, coupons);
        assertEquals("FRIEND50", text(payment, R.id.coupon_code));
        assertEquals("INR 50", text(payment, R.id.coupon_discount));
        // 947 less the 50 discount leaves 897 before GST, which the test expects to come to INR
        // 1058 in total.
        assertEquals("INR 1058", text(payment, R.id.final_price));
    }

    /** Apply Coupon as Payment opens it, once its list has loaded. */
    static ApplyCouponActivity openCoupons(PaymentActivity payment) throws Exception {
        payment.findViewById(R.id.apply_coupon_container).performClick();
        IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
        ApplyCouponActivity coupons = Robolectric.buildActivity(ApplyCouponActivity.class, started.intent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.list_view);
        // The list fills only after the backend answers, so this waits for the adapter. Measuring
        // and laying out then makes the RecyclerView create the child views that row reads.
        await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // Only rows that are laid out become children, so a tall layout height gives more rows at
        // once.
        list.layout(0, 0, 1080, 4000);
        return coupons;
    }

    static View row(ApplyCouponActivity coupons, String code) {
        RecyclerView list = coupons.findViewById(R.id.list_view);
        // Only the rows the layout created are searched; a code outside them fails as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(code + " not listed");
    }

    /** Hands the picked code back to Payment and waits for the backend's answer. */
    static void returnCode(PaymentActivity payment, ApplyCouponActivity coupons) throws Exception {
        // Remembering the current dialog lets the wait end only when a newer one shows, so each
        // call expects the backend's answer to show a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(payment).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        await(() -> ShadowDialog.getLatestDialog() != before);
    }
}
