/*
 * Checks DownloadTemplatesActivity against file-based fakes. System properties point storage at a
 * temp directory and remote config at a JSON file, and tearDown clears both, resets the config and
 * restores the default time zone. One test downloads the template files for this build's version
 * and checks the saved preferences, the logged currency event and the copied files. Another test
 * finds no files for the listed version and checks that the failed flag is stored. A last test,
 * with no network, checks that the dialog closes the screen without starting anything.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.prideren.app.activities.download.DownloadTemplatesActivity;
import com.prideren.app.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

/** DownloadTemplatesActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTemplatesTest {

    /**
     * Application and preferences are shared through the Robolectric runtime; the test's
     * "Preferences" file is read here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    /**
     * The default time zone is saved here so tearDown can undo the zone set in the download test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        FirebaseRemoteConfig.getInstance().reset();
        // Clearing the logged events makes index 0 belong to this test's first event.
        FirebaseAnalytics.loggedEvents.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        FirebaseRemoteConfig.getInstance().reset();
    }

    @Test
    public void downloadsTemplatesOfThisBuildAndReturnsToSplash() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        // Template files are stored under internal/json_data/<template version>/ in the bucket.
        write(new File(bucket, "internal/json_data/v2.0.0/templates.json"), "[{\"id\":7}]");
        write(new File(bucket, "internal/json_data/v2.0.0/regional_templates.json"), "[{\"id\":8}]");
        File server = new File(bucket, "remote.json");
        // this build's versionCode is 1
        write(server, "{\"template_data\": \"[{\\\"template_version\\\":\\\"v2.0.0\\\",\\\"app_version\\\":1},"
                + "{\\\"template_version\\\":\\\"v3.0.0\\\",\\\"app_version\\\":2}]\", \"show_offer_price\": true}");
        System.setProperty(FirebaseStorage.DIR_PROPERTY, bucket.getPath());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, server.getPath());
        // The Asia/Kolkata zone leads to the INR currency and the currency_inr event asserted
        // below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Set to true beforehand, so the assertion below proves that a successful download clears
        // it.
        prefs.edit().putBoolean("template_download_failed", true).commit();

        Activity activity = Robolectric.buildActivity(DownloadTemplatesActivity.class).setup().get();
        // Polls for up to 100 rounds of 100 ms, sleeping in real time so off-thread downloads can
        // progress, and idling so their callbacks run.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("INR", prefs.getString("currency_code", null));
        assertEquals("currency_inr", FirebaseAnalytics.loggedEvents.get(0).first);
        assertEquals("v2.0.0", prefs.getString("template_version_code", null));
        assertFalse(prefs.getBoolean("template_download_failed", true));
        assertTrue(PrideRenApplication.showOfferPrice);
        // The downloaded files are copied unchanged into Templates/ under the app's files
        // directory.
        assertEquals("[{\"id\":7}]", read(new File(app.getFilesDir(), "Templates/templates.json")));
        assertEquals("[{\"id\":8}]", read(new File(app.getFilesDir(), "Templates/regional_templates.json")));
    }

    @Test
    public void failedDownloadStoresTheFailedFlag() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        File server = new File(bucket, "remote.json");
        // storage holds no v9.0.0
        write(server, "{\"template_data\": \"[{\\\"template_version\\\":\\\"v9.0.0\\\",\\\"app_version\\\":1}]\"}");
        System.setProperty(FirebaseStorage.DIR_PROPERTY, bucket.getPath());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, server.getPath());

        Activity activity = Robolectric.buildActivity(DownloadTemplatesActivity.class).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Even after a failure the activity returns to the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("template_download_failed", false));
    }

    @Test
    public void offlineShowsDialogAndDismissingCloses() {
        // No active network info means the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<DownloadTemplatesActivity> controller = Robolectric.buildActivity(DownloadTemplatesActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("You are not connected to the Internet."));
        dialog.findViewById(R.id.button_accept).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        // When offline, accepting the dialog closes the screen without opening the splash.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static void write(File file, String text) throws Exception {
        // Parent directories are created first, since the nested template paths do not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
