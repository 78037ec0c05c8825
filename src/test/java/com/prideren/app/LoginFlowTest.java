/*
 * Drives LoginActivity under Robolectric. A click on the log-in button starts the account picker
 * for a result, and the test feeds that result back with receiveResult. It then idles the main
 * looper so the Firebase sign-in has finished before the session and the activity's result are
 * checked. The second test first removes the active network, then restores the saved one to reach
 * the cancelled-picker path. dialogMessage is shared with other tests to read the latest dialog.
 */
package com.prideren.app;

import static com.prideren.app.CreateInvitationFlowTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.activities.authentication.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The picked Google account becomes the Firebase session; offline and failed sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() {
        // Each test starts signed out, so a user left by an earlier test cannot make
        // getCurrentUser non-null.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void pickedAccountSignsInAndReturnsOk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.log_in).performClick();
        IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The button is expected to be hidden as soon as the picker is started; the cancelled case
        // below expects it visible again.
        assertEquals(View.GONE, login.findViewById(R.id.log_in).getVisibility());

        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                GoogleSignIn.createSignInResultIntent("ravi@example.com", "Ravi Kumar"));
        // idle runs the work queued on the main looper; before that the credential sign-in may not
        // have completed and getCurrentUser could still be null.
        idle();
        assertEquals("ravi@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Ravi Kumar", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // A successful sign-in closes the screen and hands RESULT_OK to whatever started it.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void offlineAndFailedSignInShowTheirDialogs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after the offline check.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is the offline case: the assertNull below shows that no picker is
        // started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.log_in).performClick();
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals("You are not connected to the internet.", dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        login.findViewById(R.id.log_in).performClick();
        // The picker closes without an account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        idle();
        // A cancelled picker leads to the failure dialog, while the session stays empty, the
        // screen stays open and the button is shown again.
        assertEquals("Unable to authenticate. Try again after sometime.", dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.log_in).getVisibility());
    }

    /**
     * Reads the message view of the most recently created dialog, asserting first that it is still
     * showing. It fails if no dialog has been created yet or the layout lacks R.id.message.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
