/*
 * Shows each of DialogBuilder's dialogs on a bare BaseActivity and compares its title, message and
 * button labels, with "-" standing for a hidden cancel button. It also checks which dialogs can be
 * cancelled, which stay open after a click, and which clicks reach a listener. The clicks list
 * only grows, so each check of it covers every dialog shown so far.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogBuilder;
import base.BaseActivity;

/** DialogBuilder's confirm, info, error and message dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new test instance for each test, so each run gets its own activity.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    /**
     * Names of the listeners that have fired, in order.
     */
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void buildersShowTheirTextsAndCallListeners() {
        String yes = activity.getString(android.R.string.yes);
        String no = activity.getString(android.R.string.no);
        String ok = activity.getString(android.R.string.ok);

        Dialog confirm = DialogBuilder.showConfirm(activity, "Exit?", listener("yes"));
        // The confirm dialog takes its title from info_are_you_sure and uses the platform's yes
        // and no labels.
        assertEquals(activity.getString(R.string.info_are_you_sure) + "|Exit?|" + yes + "|" + no, texts(confirm));
        assertTrue(shadowOf(confirm).isCancelable());
        click(confirm, R.id.button_accept);
        // Only the accept click reaches a listener, so the list holds just "yes", and accept
        // closes the dialog.
        click(confirm, R.id.button_cancel);
        assertEquals("[yes]", clicks.toString());
        assertFalse(confirm.isShowing());

        Dialog cancelable = DialogBuilder.showConfirmCancelable(activity, "Contact", "Sure?", "Go", listener("go"), "Stop", listener("stop"));
        assertEquals("Contact|Sure?|Go|Stop", texts(cancelable));
        // Unlike showConfirm, this dialog cannot be cancelled from outside, so the user has to
        // pick a button.
        assertFalse(shadowOf(cancelable).isCancelable());
        click(cancelable, R.id.button_cancel);
        // The cancel button runs its own listener, "stop"; "go" never fires.
        assertEquals("[yes, stop]", clicks.toString());

        // A null title falls back to the label_error string.
        Dialog error = DialogBuilder.showError(activity, null, "Failed", listener("ok"));
        assertEquals(activity.getString(R.string.label_error) + "|Failed|" + ok + "|-", texts(error));
        click(error, R.id.button_accept);
        assertEquals("[yes, stop, ok]", clicks.toString());
        // The error dialog stays open after its accept listener has run.
        assertTrue(error.isShowing());

        Dialog info = DialogBuilder.showInfo(activity, "Note");
        // showInfo has no listener and uses the same label_error title; its accept click only
        // closes it.
        assertEquals(activity.getString(R.string.label_error) + "|Note|" + ok + "|-", texts(info));
        assertEquals("Oops|Gone|" + ok + "|-", texts(DialogBuilder.showErrorWithTitle(activity, "Oops", "Gone")));
        click(info, R.id.button_accept);
        assertFalse(info.isShowing());

        Dialog message = DialogBuilder.showMessage(activity, "Title", "Body");
        assertEquals("Title|Body|" + ok + "|-", texts(message));
        click(message, R.id.button_accept);
        assertFalse(message.isShowing());
        assertEquals("T|B|Got it|-", texts(DialogBuilder.showMessageWithButton(activity, "T", "B", "Got it")));
        // None of the message dialogs added a listener call.
        assertEquals("[yes, stop, ok]", clicks.toString());
    }

    private View.OnClickListener listener(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** title|message|accept|cancel, with "-" for a hidden cancel button. */
    private static String texts(Dialog dialog) {
        // Reading a dialog's texts also asserts that it is showing.
        assertTrue(dialog.isShowing());
        View cancel = dialog.findViewById(R.id.button_cancel);
        return text(dialog, R.id.title) + "|" + text(dialog, R.id.message) + "|" + text(dialog, R.id.button_accept) + "|"
                + (cancel.getVisibility() == View.VISIBLE ? ((TextView) cancel).getText() : "-");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
