/*
 * Checks ReviewDetailsActivity. Opened without a session, it first starts LoginActivity and
 * proceeds only after an OK result. The priced choices, the billing state and the totals then
 * travel to Payment in the "invitation" extra. The static helpers are shared with the payment
 * tests: they reset services, switch on GST through remote config, sign in through the Google
 * credential path, set the currency preference, and build an order from a bundled template.
 * confirm then clicks through Review's confirmation dialog to reach the started Payment intent.
 */
package com.prideren.app;

import static com.prideren.app.CreateInvitationFlowTest.idle;
import static com.prideren.app.CreateInvitationFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.prideren.app.activities.authentication.LoginActivity;
import com.prideren.app.activities.payment.PaymentActivity;
import com.prideren.app.activities.payment.ReviewDetailsActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** Review's sign-in check, prices, choices and billing state, and its totals. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDetailsFlowTest {

    @Before
    public void setUp() {
        resetServices();
    }

    @Test
    public void signedInChoicesPriceTheOrderForPayment() {
        // Written before openReview so that the prices are built in INR.
        setCurrency("INR");
        ReviewDetailsActivity review = openReview(order(3));
        // With no session, Review first asks for a sign-in through LoginActivity.
        IntentForResult login = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        signIn("asha@example.com");
        // signIn runs before the OK result, so the session exists when Review continues.
        shadowOf(review).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("Royal Mandap", text(review, R.id.theme));
        assertEquals("2160p (4K Ultra HD) : INR 999", text(review, R.id.resolution_2160p));
        assertEquals("1080p - (Full HD) : INR 699", text(review, R.id.resolution_1080p));
        assertEquals("Express Delivery : INR 199", text(review, R.id.express_delivery));
        assertEquals("Remove Watermark: INR 149", text(review, R.id.remove_watermark));
        assertEquals("Bride Details First: INR 99", text(review, R.id.show_bride_first));
        Spinner states = review.findViewById(R.id.billing_state);
        assertEquals(View.VISIBLE, review.findViewById(R.id.billing_details).getVisibility());
        // INR orders show billing details with Tamil Nadu preselected.
        assertEquals("Tamil Nadu", states.getSelectedItem());

        for (int id : new int[]{R.id.resolution_1080p, R.id.standard_delivery, R.id.remove_watermark, R.id.show_bride_first}) {
            review.findViewById(id).performClick();
        }
        // The assertion below expects position 17 in this spinner to be Kerala.
        states.setSelection(17);
        IntentForResult payment = confirm(review);
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        InvitationItem order = payment.intent.getParcelableExtra("invitation");
        assertEquals("1080p - (Full HD)", order.resolutionText);
        assertFalse(order.expressDelivery);
        // Standard delivery clears both the express flag and its price.
        assertEquals(0f, order.expressDeliveryPrice, 0f);
        assertEquals("INR 699", order.invitationPriceText);
        assertEquals("INR 149", order.removeWatermarkPriceText);
        assertEquals("INR 99", order.showBrideFirstPriceText);
        // 699 + 149 + 99 = 947; no GST is added because resetServices left gst_collection off.
        assertEquals("INR 947", order.totalInvitationPriceText);
        assertEquals("Kerala", order.billingState);
        assertEquals("India", order.billingCountry);

        // Payment without success leaves Review open; its RESULT_OK is passed up.
        shadowOf(review).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
        assertFalse(review.isFinishing());
        shadowOf(review).receiveResult(payment.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
    }

    @Test
    public void totalsFollowCurrencyAddOnsAndGst() throws Exception {
        // Sign-in cancelled: nothing can be shown, Review closes as cancelled.
        ReviewDetailsActivity review = openReview(order(3));
        // No session and a cancelled login: Review has nothing to show and closes.
        shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());

        // USD, no GST: fractions kept, billed to the United States; a template without the
        // bride-first option hides it and charges nothing for it.
        signIn("asha@example.com");
        setCurrency("USD");
        // Template 94 has no bride-first option, as the hidden container below shows.
        review = openReview(order(94));
        assertEquals(View.GONE, review.findViewById(R.id.billing_details).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.bride_side_container).getVisibility());
        review.findViewById(R.id.resolution_720p).performClick();
        review.findViewById(R.id.remove_watermark).performClick();
        InvitationItem order = confirm(review).intent.getParcelableExtra("invitation");
        assertEquals("USD 17.97", order.totalInvitationPriceText);
        assertEquals(0f, order.showBrideFirstPrice, 0f);
        assertEquals("United States", order.billingCountry);
        // With the billing details hidden, the state is left empty.
        assertEquals("", order.billingState);

        // INR with GST: 18% of the whole-number subtotal, the total rounded.
        collectGst();
        setCurrency("INR");
        order = confirm(openReview(order(3))).intent.getParcelableExtra("invitation");
        // No choices are clicked here, so the defaults apply. GST is 0.18 x 1198 = 215.64, and
        // 1413.64 is shown as 1414.
        assertEquals("INR 1198", order.subTotalPriceText);
        assertEquals("INR 215.64", order.totalGSTPriceText);
        assertEquals("INR 1414", order.totalInvitationPriceText);
    }

    // Helpers shared by the payment and coupon tests.

    static void resetServices() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseRemoteConfig.getInstance().reset();
        PrideRenApplication.reviewOrders = false;
    }

    /** Turns the remote-config flag gst_collection on, through a fetch and activate. */
    static void collectGst() throws Exception {
        // The flag comes from a temporary JSON file whose path is passed through
        // FirebaseRemoteConfig.FILE_PROPERTY.
        File config = File.createTempFile("remote", ".json");
        Files.write(config.toPath(), "{\"gst_collection\": true}".getBytes());
        // setProperty returns the earlier value, which is restored afterwards so nothing later is
        // pointed at the deleted file.
        String previous = System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.getPath());
        // fetch(0) allows no cached result, so the file is read now; activate is needed to make
        // the fetched flag visible.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        if (previous == null) {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        } else {
            System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, previous);
        }
        config.delete();
    }

    /** Signs the Google account in as the account picker and LoginActivity would. */
    static String signIn(String email) {
        // Builds the picker result, takes its ID token and exchanges it for a Firebase credential.
        // The display name is fixed for every account. The user is read right after
        // signInWithCredential, so this relies on the sign-in finishing at once here.
        Intent picked = GoogleSignIn.createSignInResultIntent(email, "Asha");
        String idToken = GoogleSignIn.getSignedInAccountFromIntent(picked).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void setCurrency(String code) {
        // commit writes synchronously, so the currency is stored before the next activity reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putString("currency_code", code).commit();
    }

    /** The order CreateVideoInvitationActivity builds for a bundled template. */
    static InvitationItem order(int templateId) {
        // Copies the template's identifiers, names, pricing and option flags into a new order,
        // with one text field and no images.
        TemplateItem template = template(templateId);
        InvitationItem order = new InvitationItem();
        // nanoTime gives each order built in a run its own id, so stored orders under
        // app_data/invitations do not overwrite each other.
        order.invitationId = "PR" + System.nanoTime();
        order.templateId = template.id;
        order.categoryId = template.categoryId;
        order.templateName = template.title;
        order.categoryName = template.category;
        order.subCategoryName = template.subCategory;
        order.pricingId = template.pricingId;
        order.hasWatermark = template.hasWatermark;
        order.hasBrideFirstOption = template.hasBrideFirstOption;
        order.videoLanguage = "english";
        order.invitationDataItem = new InvitationItem.InvitationDataItem();
        order.invitationDataItem.textFields = new HashMap<>();
        order.invitationDataItem.textFields.put("bride_name", "Priya");
        order.invitationDataItem.images = new ArrayList<>();
        return order;
    }

    static TemplateItem template(int id) {
        // Reads the bundled templates.json. Read or parse failures become an AssertionError
        // carrying the cause; an unknown id returns null, and order would then throw on
        // template.id.
        try (InputStreamReader reader = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("data/templates.json"))) {
            for (TemplateItem template : new Gson().fromJson(reader, TemplateItem[].class)) {
                if (template.id == id) {
                    return template;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    static ReviewDetailsActivity openReview(InvitationItem order) {
        // Review receives both the order and the full template, under the "invitation" and "video"
        // extras.
        Intent intent = new Intent().putExtra("invitation", order).putExtra("video", template(order.templateId));
        return Robolectric.buildActivity(ReviewDetailsActivity.class, intent).setup().get();
    }

    /** Continue, then "Yes, Proceed" in the confirmation: the Payment screen it starts. */
    static IntentForResult confirm(ReviewDetailsActivity review) {
        // Review keeps its confirmation dialog in its dialog field, which is used here to click
        // accept. The returned value is null if Review started nothing.
        review.findViewById(R.id.continue_to_pay).performClick();
        review.dialog.findViewById(R.id.button_accept).performClick();
        return shadowOf(review).getNextStartedActivityForResult();
    }
}
