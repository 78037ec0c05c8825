/*
 * Follows a template from PaymentUtils.createTemplateIntent into the screen it opens, checks the
 * album details screen's views and actions, and checks which player TemplateUtils.openYouTubeVideo
 * starts. setUp starts BackendServer, signs out and sets the currency to INR using
 * HomeFragmentTest's helper; tearDown stops the server with the same class's helper, so each test
 * runs against a started server. Templates are looked up by id through
 * TemplateUtils.findTemplateById with a ViewAllCategoriesActivity as host. Started intents are
 * read back with nextStarted, one per action, so checks follow the order of the clicks.
 */
package com.prideren.app;

import static com.prideren.app.HomeFragmentTest.nextStarted;
import static com.prideren.app.HomeFragmentTest.setCurrency;
import static com.prideren.app.HomeFragmentTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.activities.album.ViewVideoAlbumDetails;
import com.prideren.app.activities.category.all.ViewAllCategoriesActivity;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.youtube.YouTubeActivity;
import com.prideren.app.widgets.youtube.YouTubePortraitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import base.BaseActivity;

/** Template flow, album details, preview players. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFlowTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(); // the preview image load stays on 127.0.0.1
        FirebaseAuth.getInstance().signOut();
        // The album price and the contact email's currency line below both expect INR.
        setCurrency("INR");
    }

    @After
    public void tearDown() throws Exception {
        // @After runs even when a test fails, so the server started in setUp is always stopped.
        HomeFragmentTest.stopBackend();
    }

    @Test
    public void templateIntentOpensCreationOrAlbumDetails() {
        // Any BaseActivity can serve as the context the lookup and intent builder need; this one
        // is built with no intent extras.
        BaseActivity host = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup().get();

        // The target depends on the template: id 3 resolves to the creation screen and id 27 to
        // album details.
        Intent create = PaymentUtils.createTemplateIntent(host, TemplateUtils.findTemplateById(host, 3));
        assertEquals(CreateVideoInvitationActivity.class.getName(), create.getComponent().getClassName());
        // Built with the same intent, so the creation screen reads the template from its extras;
        // its action bar title is the template's title.
        CreateVideoInvitationActivity creation = Robolectric.buildActivity(CreateVideoInvitationActivity.class, create).setup().get();
        assertEquals(3, creation.templateItem.id);
        assertEquals("Royal Mandap", creation.getSupportActionBar().getTitle().toString());

        Intent album = PaymentUtils.createTemplateIntent(host, TemplateUtils.findTemplateById(host, 27));
        assertEquals(ViewVideoAlbumDetails.class.getName(), album.getComponent().getClassName());
        // The album intent carries the template as the parcelable extra "video", which the details
        // screen reads.
        assertEquals(27, ((TemplateItem) album.getParcelableExtra("video")).id);
        ViewVideoAlbumDetails details = Robolectric.buildActivity(ViewVideoAlbumDetails.class, album).setup().get();
        assertEquals("Wedding Album", details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumDetailsShowTemplateAndSendContactEmail() {
        BaseActivity host = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup().get();
        Intent album = PaymentUtils.createTemplateIntent(host, TemplateUtils.findTemplateById(host, 27));
        ViewVideoAlbumDetails details = Robolectric.buildActivity(ViewVideoAlbumDetails.class, album).setup().get();

        View root = details.getWindow().getDecorView();
        // Tags are TextView children of tags_container, in the order asserted: Premium first, then
        // Album.
        ViewGroup tags = details.findViewById(R.id.tags_container);
        List<String> tagNames = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            tagNames.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertEquals(asList("Premium", "Album"), tagNames);
        assertEquals("40 Photos", text(root, R.id.total_photos));
        // The price uses the rupee sign, written as a Unicode escape, and the INR figure from the
        // template's pricing.
        assertEquals("Starts at \u20B91499", text(root, R.id.invitation_price));
        assertTrue(text(root, R.id.info_message).contains("lots of photos"));

        // The preview opens the landscape player, YouTubeActivity, with the template's video id
        // under "video_id".
        details.findViewById(R.id.preview_container).performClick();
        Intent player = nextStarted();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("preview027", player.getStringExtra("video_id"));

        details.findViewById(R.id.contact_us).performClick();
        // contact_us wraps an email in a chooser; the inner intent uses the email MIME type, and
        // its body names the template as title | id along with the currency code.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"support@eventreels.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Invitation Name : Wedding Album | 27") && body.contains("Currency Code: INR"));
    }

    @Test
    public void previewOpensLandscapeOrPortraitPlayerWithVideoId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The boolean picks the player: false gives the landscape YouTubeActivity, true the
        // portrait one.
        TemplateUtils.openYouTubeVideo(app, "wide01", false);
        Intent landscape = nextStarted();
        assertEquals(YouTubeActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("wide01", landscape.getStringExtra("video_id"));
        // Orientation comes from each activity's manifest entry, read through the package manager,
        // not from the intent.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                app.getPackageManager().getActivityInfo(landscape.getComponent(), 0).screenOrientation);
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, landscape).setup().get();
        WebView web = player.findViewById(R.id.web_view);
        // Only the embed URL's prefix is checked, because query parameters follow the id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/wide01?"));

        TemplateUtils.openYouTubeVideo(app, "square01", true);
        Intent portrait = nextStarted();
        // Built from the application and the class, so both the package and the class name must
        // match.
        assertEquals(new ComponentName(app, YouTubePortraitActivity.class), portrait.getComponent());
        assertEquals("square01", portrait.getStringExtra("video_id"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                app.getPackageManager().getActivityInfo(portrait.getComponent(), 0).screenOrientation);
    }
}
