/*
 * Checks where SplashActivity sends the user for each state of the "Preferences" store and the
 * downloaded template file, and that IntroActivity records its visit. The prefs field is shared by
 * both tests, and splashRoutes builds its state step by step, so each assertion depends on the
 * writes before it. route builds a fresh SplashActivity, asserts it finishes, and returns the
 * class name of the activity it started. setUp resets FirebaseRemoteConfig so the version the
 * splash compares against is the default.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prideren.app.activities.download.DownloadTemplatesActivity;
import com.prideren.app.splash.IntroActivity;
import com.prideren.app.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Splash routing and Intro. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * JUnit creates a new instance per test, so these fields are read from the current test's
     * application each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Resetting gives each test the default config values; the version check in splashRoutes
        // relies on the default v1.0.4.
        FirebaseRemoteConfig.getInstance().reset();
    }

    @Test
    public void splashRoutes() throws Exception {
        // With nothing stored, intro_visited is unset, so the first route is the intro.
        assertEquals(IntroActivity.class.getName(), route());

        prefs.edit().putBoolean("intro_visited", true).commit();
        // stale templates (never downloaded)
        assertEquals(DownloadTemplatesActivity.class.getName(), route());

        // recent download, but the template file is missing
        prefs.edit().putLong("template_download_time", System.currentTimeMillis()).commit();
        // A fresh download time alone is not enough: without templates.json in the files dir the
        // splash still asks for a download.
        assertEquals(DownloadTemplatesActivity.class.getName(), route());

        // a recorded download failure does not send the user back to the download screen
        prefs.edit().putBoolean("template_download_failed", true).commit();
        assertEquals(PrideRenActivity.class.getName(), route());
        // Cleared again so the remaining cases test only the file and version checks.
        prefs.edit().putBoolean("template_download_failed", false).commit();

        // file present, but the stored template version is not this build's (v1.0.4 without remote config)
        File file = new File(app.getFilesDir(), "Templates/templates.json");
        // The Templates directory may not exist yet; an empty JSON array is enough content for the
        // route to reach the main activity once the version matches.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "[]".getBytes());
        prefs.edit().putString("template_version_code", "v1.0.3").commit();
        assertEquals(DownloadTemplatesActivity.class.getName(), route());

        prefs.edit().putString("template_version_code", "v1.0.4").commit();
        // With a recent time, the file present, no failure flag and a matching version, the splash
        // goes to the main activity.
        assertEquals(PrideRenActivity.class.getName(), route());
    }

    @Test
    public void introProceedStoresVisitAndReturnsToSplash() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.proceed).performClick();
        assertTrue(prefs.getBoolean("intro_visited", false));
        // The intro hands back to the splash rather than routing on its own, and finishes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Splash now skips the intro.
        assertEquals(DownloadTemplatesActivity.class.getName(), route());
    }

    /**
     * Each call builds and sets up a new SplashActivity, which picks its route during setup; if
     * nothing was started, getNextStartedActivity returns null and the following call throws.
     */
    private String route() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
