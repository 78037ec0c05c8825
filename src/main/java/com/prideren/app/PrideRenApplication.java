/*
 * Holds app-wide feature flags and happy-hours numbers as public static fields that other code
 * reads, and fills them from Firebase Remote Config when the process starts. onCreate first
 * publishes the instance and installs a crash handler that reports to Crashlytics. It then copies
 * the currently active config values into the flags, fetches and activates new values in the
 * background, and copies them again on success. It also starts a one-time Play install-referrer
 * lookup while the stored referrer pref is still empty.
 */
package com.prideren.app;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prideren.app.utilities.PreferenceUtils;

import core.BaseApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class PrideRenApplication extends BaseApplication {
    /**
     * Set at the start of onCreate; getInstance returns null before that, and trackReferrer uses
     * it as its Context.
     */
    private static PrideRenApplication instance;

    /**
     * These initializers hold only until onCreate overwrites them from remote config. Code reading
     * the flags before onCreate, or before the fetch completes, sees the earlier values, and later
     * values arrive from a Task callback.
     */
    public static boolean allowFreeTemplates = true;
    public static boolean allowHappyHours = true;
    public static int happyHoursStart = 2;
    public static int happyHoursEnd = 9;
    public static boolean showOfferPrice = false;
    public static boolean reviewOrders = false;
    public static boolean allowInvitationSideOffer = true;
    public static boolean showStartingPrice = false;
    public static boolean separatePurchases = false;

    private FirebaseRemoteConfig remoteConfig;

    public static PrideRenApplication getInstance() {
        return instance;
    }

    /**
     * The referrer is recorded only when the response code is OK. The null URL of an install with
     * no referrer is stored as "Organic", so the pref becomes non-empty and this lookup is not
     * repeated. The connection is ended whatever the answer.
     */
    private static void trackReferrer() {
        // getInstance() is non-null here because trackReferrer is called only from onCreate, after
        // instance is assigned.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(getInstance()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                        PreferenceUtils.putStringPref("referrer_source", (referrerUrl == null) ? "Organic" : referrerUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                referrerClient.endConnection();
            }

            // No reconnect is attempted; if setup never finished, the pref stays empty and the
            // lookup runs again on a later launch.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Replaces the process-wide default handler for uncaught exceptions, then hands each one
        // on to the previous handler, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
                // There may be no earlier default handler, in which case the exception is only
                // printed and recorded.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Reads the values activated by an earlier fetch, or the Remote Config defaults. A key
        // with no value anywhere reads as false from getBoolean and 0 from getLong, and that still
        // replaces the field initializers.
        allowFreeTemplates = remoteConfig.getBoolean("allow_free_templates");
        showOfferPrice = remoteConfig.getBoolean("show_offer_price");
        showStartingPrice = remoteConfig.getBoolean("show_starting_price");
        allowInvitationSideOffer = remoteConfig.getBoolean("allow_invitation_side_offer");
        allowHappyHours = remoteConfig.getBoolean("allow_happy_hours");
        // getLong is narrowed to int, so a config value outside int range would wrap.
        happyHoursStart = (int) remoteConfig.getLong("happy_hours_start");
        happyHoursEnd = (int) remoteConfig.getLong("happy_hours_end");
        reviewOrders = remoteConfig.getBoolean("review_orders");
        separatePurchases = remoteConfig.getBoolean("separate_purchases");

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(900L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // fetch(1800L) passes its own 1800-second limit, so this call reuses values fetched within
        // the last 30 minutes instead of going to the network.
        remoteConfig
                .fetch(1800L)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Fetched values take effect only after activate. The listener then
                        // re-reads all nine keys, even when activated is false because nothing
                        // changed.
                        remoteConfig.activate().addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean activated) {
                                allowFreeTemplates = remoteConfig.getBoolean("allow_free_templates");
                                showOfferPrice = remoteConfig.getBoolean("show_offer_price");
                                showStartingPrice = remoteConfig.getBoolean("show_starting_price");
                                allowHappyHours = remoteConfig.getBoolean("allow_happy_hours");
                                happyHoursStart = (int) remoteConfig.getLong("happy_hours_start");
                                happyHoursEnd = (int) remoteConfig.getLong("happy_hours_end");
                                reviewOrders = remoteConfig.getBoolean("review_orders");
                                allowInvitationSideOffer = remoteConfig.getBoolean("allow_invitation_side_offer");
                                separatePurchases = remoteConfig.getBoolean("separate_purchases");
                            }
                        });
                    }
                });

        // If setup answers with a non-OK code, nothing is stored and the pref stays empty, so the
        // lookup is retried on the next launch.
        if (PreferenceUtils.getStringPref("referrer_source", "").equals("")) {
            trackReferrer();
        }
    }
}
