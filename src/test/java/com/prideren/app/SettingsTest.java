/*
 * Drives the settings tab of PrideRenActivity under Robolectric and checks what each control does.
 * setUp signs out, builds the activity, seeds the "Preferences" store with a currency and a
 * template version, and registers a store activity for market: links. It then selects the settings
 * tab and drains the main looper so the fragment's views exist before any lookup. The test reads
 * the currency spinner and the version label, then clicks each link and checks the Intent the
 * activity started, with click pairing one click with one started intent. Each click consumes one
 * intent from the shadow's queue, so the order of the checks matters.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.activities.download.DownloadTemplatesActivity;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.activities.misc.PartnerActivity;
import com.prideren.app.activities.misc.PolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** SettingsFragment in PrideRenActivity's Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built fresh for each test; every view lookup goes through it, so the settings tab must
     * already be showing, which the end of setUp ensures.
     */
    private PrideRenActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // commit() writes synchronously, so these values are stored before the settings tab is
        // selected and read; the test later expects the spinner on USD and the version label to
        // end in v1.0.4.
        prefs.edit().putString("currency_code", "USD").putString("template_version_code", "v1.0.4").commit();
        // a store app that opens market: links
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity matching ACTION_VIEW with the DEFAULT category and the market
        // scheme, so resolving the rate and store-page intents finds a handler.
        pm.addIntentFilterForActivity(store, filter);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_settings);
        // Idling runs any work the tab switch posted to the main looper, so the settings views can
        // be found below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currencyVersionAndLinks() throws Exception {
        Spinner currency = activity.findViewById(R.id.currency);
        assertEquals("USD", currency.getSelectedItem());
        // Index 0 of the spinner's list is INR; selecting it and idling lets a posted selection
        // callback run before currency_code is read back.
        currency.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("INR", prefs.getString("currency_code", null));

        // The label ends with the template_version_code seeded in setUp, v1.0.4, in parentheses.
        assertEquals("Invite Studio v1.0 ( v1.0.4 )", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // The website link carries utm query parameters naming the app and the settings screen as
        // source and campaign.
        assertEquals("https://invitestudio.example?utm_source=invite_studio_app&utm_campaign=settings", click(R.id.open_website).getDataString());
        assertEquals(FAQActivity.class.getName(), click(R.id.faqs).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(R.id.contact_us).getComponent().getClassName());
        assertEquals(PartnerActivity.class.getName(), click(R.id.partner_program).getComponent().getClassName());
        assertEquals(PolicyActivity.class.getName(), click(R.id.policies).getComponent().getClassName());
        // The rate link is a market: details URI for the app's own package, which the activity
        // registered in setUp can handle.
        Intent rate = click(R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.prideren.app", rate.getDataString());
        // share_app starts a chooser; the ACTION_SEND intent it wraps is carried as EXTRA_INTENT.
        Intent share = click(R.id.share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_app_content), share.getStringExtra(Intent.EXTRA_TEXT));

        // Weddie not installed: confirm, then its store page
        activity.findViewById(R.id.weddie_download).performClick();
        // getLatestDialog is the dialog the first click just showed; the start is read from the
        // shadow directly rather than through click, because it follows the accept button, not the
        // first click.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertEquals("market://details?id=com.getweddie.app", shadowOf(activity).getNextStartedActivity().getDataString());
        // installed: it is launched
        PackageInfo weddie = new PackageInfo();
        weddie.packageName = "com.getweddie.app";
        shadowOf(activity.getPackageManager()).installPackage(weddie);
        ComponentName launcher = new ComponentName("com.getweddie.app", "com.getweddie.app.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launchable package needs both the installed PackageInfo and an activity with MAIN and
        // LAUNCHER; with both present, the same button starts that activity directly, with no
        // dialog.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        assertEquals(launcher, click(R.id.weddie_download).getComponent());

        // A long press on the version label starts DownloadTemplatesActivity, the screen
        // SplashTest routes to when templates need downloading.
        activity.findViewById(R.id.version).performLongClick();
        assertEquals(DownloadTemplatesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the view and returns the intent the activity started next, or null if none was
     * started; each call removes that intent from the shadow's queue, so a leftover start from an
     * earlier click would be returned instead.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
