/*
 * Robolectric tests for the My Videos tab of the main screen, each opened through the bottom
 * navigation. setUp signs out and empties the database. The signed-out test checks the login
 * prompt. The signed-in test signs in with a Google credential, seeds three orders of which two
 * belong to that user, starts BackendServer, and polls until both rows are laid out. It then
 * checks that rows are ordered by creation time, newest first, and that each row's clicks go to
 * the details screen or a sample video. The server is stopped and the user is signed out in a
 * finally block, so a failing assertion does not carry them into other tests.
 */
package com.prideren.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.prideren.app.PrideRenActivity;
import com.prideren.app.R;
import com.prideren.app.activities.authentication.LoginActivity;
import com.prideren.app.activities.invitation.InvitationDetailsActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.widgets.youtube.YouTubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The My Videos tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Before
    public void setUp() {
        // Sign-out and an empty database make both tests start signed out with no orders.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void signedOutUserIsAskedToSignIn() {
        PrideRenActivity activity = openMyVideos();
        // With no signed-in user, the tab shows this message and a visible login button instead of
        // the list.
        assertEquals("You have not logged in yet. Login to view your invitations.", text(activity.findViewById(R.id.error_text)));
        View login = activity.findViewById(R.id.error_button);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserSeesTheirOrdersNewestFirst() throws Exception {
        // The id token taken from the sign-in result is exchanged for a Firebase user, and that
        // user's uid owns the seeded orders.
        String idToken = GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.createSignInResultIntent("asha@example.com", "Asha"))
                .getResult().getIdToken();
        String uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .getResult().getUser().getUid();
        // Oldest by createdDateTime, status 1, and no video, so it is shown as "Processing".
        seed(order("PR1111111old", uid, 1000L, 1));
        // A finished order whose video is not on this device yet.
        InvitationItem ready = order("PR2222222new", uid, 2000L, 2);
        ready.videoPrimary = new InvitationItem.VideoDownloadItem();
        // The local file path does not exist, so the finished order is offered as "Download Now"
        // even though it has a shared URI.
        ready.videoPrimary.localUrl = "/missing/PR2222222new.mp4";
        ready.videoPrimary.sharedLocalUri = "content://media/external/video/media/42";
        seed(ready);
        // Belongs to another uid and must not appear, so the list holds two rows, not three.
        seed(order("PR3333333other", "someone-else", 3000L, 2));

        BackendServer.start();
        try {
            PrideRenActivity activity = openMyVideos();
            RecyclerView list = activity.findViewById(R.id.list_view);
            // Rows arrive asynchronously, so this polls up to 200 times with 50 ms sleeps until
            // two children are laid out.
            for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getItemCount());
            View newest = list.getChildAt(0);
            View oldest = list.getChildAt(1);
            assertEquals("PR2222222new", text(newest.findViewById(R.id.invitation_id)));
            assertEquals("Download Now", text(newest.findViewById(R.id.invitation_status)));
            // order() sets no price, so the default zero total is shown as "FREE".
            assertEquals("FREE", text(newest.findViewById(R.id.invitation_price)));
            assertEquals("PR1111111old", text(oldest.findViewById(R.id.invitation_id)));
            assertEquals("Processing", text(oldest.findViewById(R.id.invitation_status)));

            // Clicking the row opens the details screen with that order under "invitation".
            newest.performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(InvitationDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("PR2222222new", ((InvitationItem) details.getParcelableExtra("invitation")).invitationId);
            // Its play icon opens its details, where the video is downloaded.
            newest.findViewById(R.id.play_icon).performClick();
            assertEquals(InvitationDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // An order not ready yet plays its template's sample video.
            oldest.findViewById(R.id.play_icon).performClick();
            Intent sample = shadowOf(activity).getNextStartedActivity();
            assertEquals(YouTubeActivity.class.getName(), sample.getComponent().getClassName());
            assertEquals("sample-PR1111111old", sample.getStringExtra("video_id"));
        } finally {
            BackendServer.stop();
            FirebaseAuth.getInstance().signOut();
        }
    }

    private static PrideRenActivity openMyVideos() {
        PrideRenActivity activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_my_videos);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sets only what the list reads: owner, name, sample id, creation time and status. Price and
     * video are left at their defaults.
     */
    private static InvitationItem order(String id, String uid, long created, int status) {
        InvitationItem order = new InvitationItem();
        order.invitationId = id;
        order.userId = uid;
        order.templateName = "Royal Mandap";
        order.sampleId = "sample-" + id;
        order.createdDateTime = created;
        order.invitationStatus = status;
        return order;
    }

    private static void seed(InvitationItem order) {
        // Stores the order under app_data/invitations/<invitationId>, the same path the details
        // tests use.
        FirebaseDatabase.getInstance().getReference("app_data/invitations/" + order.invitationId).setValue(order);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
