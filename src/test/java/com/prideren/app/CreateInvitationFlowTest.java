/*
 * Drives one invitation order end to end under Robolectric. It picks the "Royal Mandap" row from
 * the Wedding category list, walks CreateVideoInvitationActivity through its Video Details,
 * Invitation Details and Photos steps, and checks the InvitationItem handed to
 * ReviewDetailsActivity. It then opens the verify screen from Review and passes Review's result
 * back to the creation screen. setUp points storage at a fresh temp directory and empties auth and
 * database state, so the uploaded photo can be read back from disk. Clicks only post work, so each
 * step idles the main looper before asserting, and the photo upload is polled with await because
 * it finishes asynchronously.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.activities.invitation.ViewInvitationDetailsActivity;
import com.prideren.app.activities.payment.ReviewDetailsActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.sub_models.ImageItem;
import com.prideren.app.utilities.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.concurrent.Callable;

import widgets.dynamic.DynamicTextInputView;

/** A payable template from a category list through the creation steps to Review. */
@RunWith(RobolectricTestRunner.class)
public class CreateInvitationFlowTest {

    /**
     * Temp directory that stands in as the storage bucket; the test reads the uploaded photo's
     * bytes back from it.
     */
    private Path bucket;

    @Before
    public void setUp() throws Exception {
        bucket = Files.createTempDirectory("bucket");
        // Set before any activity is built, so the upload writes under this test's own directory.
        System.setProperty("prideren.storage.dir", bucket.toString());
        // Signing out and clearing the database root keep state from an earlier test out of this
        // run.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void templateFromCategoryListBecomesAnOrderForReview() throws Exception {
        // The Wedding list; "Royal Mandap" has five text fields (TEXT, DATE, TIME) and one photo.
        Activity list = Robolectric.buildActivity(VideoCategoryActivity.class,
                new Intent().putExtra("category", 1)).setup().get();
        // Measuring and laying out with a tall 30000 px window makes the RecyclerView create child
        // rows; without layout getChildCount is 0 and nothing would be clicked.
        RecyclerView templates = list.findViewById(R.id.list_view);
        templates.measure(0, 0);
        templates.layout(0, 0, 1080, 30000);
        // Every visible row is checked, and each one titled "Royal Mandap" gets a click on its
        // container.
        for (int i = 0; i < templates.getChildCount(); i++) {
            View row = templates.getChildAt(i);
            if ("Royal Mandap".contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                row.findViewById(R.id.container).performClick();
            }
        }
        // The list opens the creation screen for a result; that intent is reused to build the
        // activity, and the result is checked at the end.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CreateVideoInvitationActivity.class.getName(), opened.intent.getComponent().getClassName());

        CreateVideoInvitationActivity create = Robolectric.buildActivity(CreateVideoInvitationActivity.class, opened.intent).setup().get();
        idle();
        assertEquals("Video Details", text(create, R.id.step_title));
        assertEquals("Royal Mandap", text(create, R.id.title));
        assertEquals("Starts at $9.99", text(create, R.id.offer_price));

        // Next on the first step moves on without input.
        create.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Invitation Details", text(create, R.id.step_title));
        // Every field is mandatory: Next with an empty one stays on the step with its message.
        create.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Invitation Details", text(create, R.id.step_title));
        assertEquals("Enter the field. Field Name: Bride Name", snackbarText(create));

        ViewGroup fields = create.findViewById(R.id.text_fields_container);
        // A date ten days ahead, so a date field that rejects today and past days accepts it; it
        // is compared with the verify screen later.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        for (int i = 0; i < fields.getChildCount(); i++) {
            DynamicTextInputView field = (DynamicTextInputView) fields.getChildAt(i);
            // A TEXT field gets "Field " plus its index, so bride_name at index 0 gets "Field 0"
            // and venue at index 4 gets "Field 4", as asserted below.
            if (field.item.valueType.equals("TEXT")) {
                field.editText.setText("Field " + i);
                continue;
            }
            // DATE and TIME fields open their picker on a tap; its OK sets the field.
            field.editText.performClick();
            idle();
            // The picker is looked up by the fragment tag "Date" or "Time", chosen from the
            // field's type.
            Fragment picker = create.getSupportFragmentManager().findFragmentByTag(field.item.valueType.equals("DATE") ? "Date" : "Time");
            if (picker instanceof DatePickerDialog) {
                ((DatePickerDialog) picker).onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                ((DatePickerDialog) picker).notifyOnDateListener();
            } else {
                ((TimePickerDialog) picker).notifyOnDateListener();
            }
            ((androidx.fragment.app.DialogFragment) picker).dismiss();
            idle();
        }

        create.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Photos", text(create, R.id.step_title));
        // The photo step is mandatory as well, so Next with an empty slot shows the Couple Photo
        // message.
        create.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Select the photo. Field Name: Couple Photo", snackbarText(create));

        // A tap on the slot opens the content picker; its result fills the slot.
        RecyclerView slots = create.findViewById(R.id.list_view);
        // The slot list needs a layout pass before slot 0 exists as a child view.
        slots.measure(0, 0);
        slots.layout(0, 0, 1080, 2000);
        slots.getChildAt(0).findViewById(R.id.container).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4};
        // The shadow content resolver serves these four bytes for the photo URI, which are the
        // bytes the upload is expected to store.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // Delivers the picker's result to the creation screen as if the user had chosen the photo.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();

        create.findViewById(R.id.next).performClick();
        // The upload is asynchronous, so Review is started only after it completes; await polls
        // until that start is recorded.
        ShadowActivity.IntentForResult review = await(() -> shadowOf(create).getNextStartedActivityForResult());
        assertEquals(ReviewDetailsActivity.class.getName(), review.intent.getComponent().getClassName());
        InvitationItem order = review.intent.getParcelableExtra("invitation");
        assertEquals(3, order.templateId);
        assertEquals("pricing_002", order.pricingId);
        assertEquals("Field 0", order.invitationDataItem.textFields.get("bride_name"));
        assertEquals("Field 4", order.invitationDataItem.textFields.get("venue"));
        // The time picker fires with its initial time, so only the hh:mm AM/PM shape is checked,
        // not a value.
        assertTrue(order.invitationDataItem.textFields.get("wedding_time").matches("\\d\\d:\\d\\d [AP]M"));
        ImageItem image = order.invitationDataItem.images.get(0);
        assertEquals(photo.toString(), image.localUri);
        // The photo is stored at invitations/<invitationId>/couple_photo under the bucket, with
        // the bytes unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(bucket.resolve("invitations/" + order.invitationId + "/couple_photo")));
        assertTrue(image.firebaseUri.startsWith("https://"));

        // Review's "Verify Invitation Details" lists the entered values.
        Activity reviewScreen = Robolectric.buildActivity(ReviewDetailsActivity.class, review.intent).setup().get();
        // The verify container starts the details screen with a plain start, not a start for
        // result.
        reviewScreen.findViewById(R.id.verify_container).performClick();
        Intent verifyIntent = shadowOf(reviewScreen).getNextStartedActivity();
        assertEquals(ViewInvitationDetailsActivity.class.getName(), verifyIntent.getComponent().getClassName());
        Activity verify = Robolectric.buildActivity(ViewInvitationDetailsActivity.class, verifyIntent).setup().get();
        // The texts helper joins every visible TextView with "|", so each label is directly
        // followed by its entered value.
        String listed = texts(verify.findViewById(R.id.text_fields_container));
        assertTrue(listed, listed.contains("BRIDE NAME|Field 0|") && listed.contains("VENUE|Field 4|")
                && listed.contains("WEDDING DATE|" + DateUtils.formatShortDateFromCalendar(date)));
        // One image slot was filled, so the verify list holds one item.
        assertEquals(1, ((RecyclerView) verify.findViewById(R.id.list_view)).getAdapter().getItemCount());

        // Review's RESULT_OK is passed up to the list that opened the screen.
        shadowOf(create).receiveResult(review.intent, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    /**
     * Runs every task already posted to the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until probe gives a value other than null or false (at most 20 s). */
    static <T> T await(Callable<T> probe) throws Exception {
        // 400 rounds of 50 ms give the 20 second limit; the sleep lets work on other threads move
        // forward between idles.
        for (int i = 0; i < 400; i++) {
            idle();
            T value = probe.call();
            // A probe may return a Boolean; FALSE counts as not ready, just like null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Reads the text view inside the activity's current Material snackbar; it needs a snackbar to
     * have been shown.
     */
    static String snackbarText(base.BaseActivity activity) {
        return ((TextView) activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The texts of the visible TextViews under view, each followed by "|". */
    static String texts(View view) {
        // Invisible and gone subtrees add nothing, so hidden labels do not appear in the result.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView's own text comes first, followed by its children depth first; EditTexts are
        // TextViews, so entered values appear too.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
