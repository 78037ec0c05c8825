/*
 * Runs the application's onCreate under Robolectric and checks three start-up effects.
 * Remote-config flags are copied into static fields once the fetch completes on the main looper.
 * The install referrer is read from a bound store service and saved to SharedPreferences. A
 * default uncaught-exception handler records crashes and passes them on. FirebaseRemoteConfig here
 * reads server values from the JSON file named by FILE_PROPERTY, and tearDown clears that property
 * and resets the instance so later tests start without them. playStore runs before onCreate so
 * that the referrer request made during start finds the service.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** PrideRenApplication's start: remote-config flags, install referrer, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String BIND = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private final PrideRenApplication app = (PrideRenApplication) RuntimeEnvironment.getApplication();
    /**
     * Counts the requests the fake referrer service answers; JUnit makes a fresh test instance per
     * test, so it starts at zero.
     */
    private int referrerCalls;

    @After
    public void tearDown() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        FirebaseRemoteConfig.getInstance().reset();
    }

    @Test
    public void startReadsFetchesAndActivatesFlagsAndInstallsCrashHandler() throws Exception {
        File server = File.createTempFile("remote", ".json");
        Files.write(server.toPath(), ("{\"show_offer_price\": true, \"allow_happy_hours\": true, \"happy_hours_start\": 5,"
                + " \"happy_hours_end\": 11, \"review_orders\": \"true\", \"separate_purchases\": true}").getBytes());
        FirebaseRemoteConfig.getInstance().reset();
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, server.getPath());
        Throwable[] passedOn = {null};
        // The handler is installed before onCreate so the application's crash handler wraps this
        // one, which stores whatever reaches it in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);

        app.onCreate();
        // Before the fetch completes the flags hold the (empty) active values.
        assertFalse(PrideRenApplication.showOfferPrice);
        assertEquals(0, PrideRenApplication.happyHoursStart);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrideRenApplication.showOfferPrice);
        assertTrue(PrideRenApplication.allowHappyHours);
        assertEquals(5, PrideRenApplication.happyHoursStart);
        assertEquals(11, PrideRenApplication.happyHoursEnd);
        // review_orders arrives as the string "true" and still sets the flag.
        assertTrue(PrideRenApplication.reviewOrders);
        assertTrue(PrideRenApplication.separatePurchases);
        // Keys absent from the JSON leave their flags false.
        assertFalse(PrideRenApplication.allowFreeTemplates);
        assertFalse(PrideRenApplication.allowInvitationSideOffer);

        RuntimeException crash = new RuntimeException("boom");
        // The handler is called directly instead of throwing, so the test thread survives to check
        // where the exception went.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(FirebaseCrashlytics.recordedExceptions.contains(crash));
        // and handed on to the handler it replaced, which ends the process
        assertSame(crash, passedOn[0]);
    }

    @Test
    public void referrerIsStoredOnce() {
        playStore("utm_source=partner");
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=partner", storedReferrer());
        assertEquals(1, referrerCalls);

        // Once a referrer is stored, a second start makes no further request to the service.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, referrerCalls);
    }

    @Test
    public void nullReferrerIsStoredAsOrganic() {
        playStore(null);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // A null install_referrer in the answer is saved as Organic rather than left unset.
        assertEquals("Organic", storedReferrer());
        assertEquals(1, referrerCalls);
    }

    private String storedReferrer() {
        return app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("referrer_source", null);
    }

    /** Installs a Play Store whose install-referrer service answers with the given referrer. */
    private void playStore(final String referrer) {
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        // The store package, its service and an intent filter for the BIND action are all
        // registered so the bind intent resolves to that component; the shadow then hands the stub
        // below to whoever binds.
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        // Each request is counted, then answered with the given referrer under
                        // install_referrer, which may be null.
                        referrerCalls++;
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        return answer;
                    }
                });
    }
}
