/*
 * Opens FeedbackActivity signed out and checks three things: its seven FAQ rows expand and
 * collapse, an empty message only shows a snackbar, and a typed message goes through a Contact Us
 * confirm dialog before an email chooser starts.
 */
package com.prideren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.activities.misc.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** FeedbackActivity (Contact us). */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void faqTogglesAndEmailAfterConfirm() {
        FirebaseAuth.getInstance().signOut();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        for (int i = 1; i <= 7; i++) {
            // The ids are looked up by name from the loop index, faq_1 to faq_7. A missing name
            // gives id 0, for which findViewById returns null.
            View row = activity.findViewById(id(activity, "faq_" + i));
            View container = activity.findViewById(id(activity, "faq_container_" + i));
            View arrow = activity.findViewById(id(activity, "faq_arrow_" + i));
            assertEquals(View.GONE, container.getVisibility());
            row.performClick();
            assertEquals(View.VISIBLE, container.getVisibility());
            // The arrow turns to 180 degrees while open and back to 0 when closed, in step with
            // the container's visibility.
            assertEquals(180f, arrow.getRotation(), 0f);
            row.performClick();
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0f, arrow.getRotation(), 0f);
        }

        activity.findViewById(R.id.sendEmail).performClick();
        assertTrue(activity.snackbar.isShownOrQueued());
        assertEquals("Enter the message field.", ((TextView) activity.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // An empty message stops at the snackbar, and no confirm dialog is created.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.feedbackText)).setText("My video is late");
        activity.findViewById(R.id.sendEmail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Contact Us", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView accept = dialog.findViewById(R.id.button_accept);
        assertEquals("Continue", accept.getText().toString());
        // Nothing starts until the dialog is accepted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        accept.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email goes out through a chooser, so the ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@eventclips.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("eventclips.example", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Two line breaks come before the typed message in the body.
        assertEquals("\n\nMy video is late", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static int id(FeedbackActivity activity, String name) {
        // getIdentifier returns 0 for a name with no matching id.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
