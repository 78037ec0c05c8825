/*
 * Opens the category screens under Robolectric with a local BackendServer and checks their titles,
 * list order, sort dialog, card and tile taps, and the regional-language round trip. open builds
 * an activity from alternating extra names and values. tap clicks a tile and sums up the intent it
 * starts. sortBy drives the sort dialog. Each of these idles the main looper so posted work
 * finishes before the test reads views. The card, title and started-intent helpers come from
 * HomeFragmentTest, which also stops the backend in tearDown.
 */
package com.prideren.app;

import static com.prideren.app.HomeFragmentTest.card;
import static com.prideren.app.HomeFragmentTest.nextStarted;
import static com.prideren.app.HomeFragmentTest.setCurrency;
import static com.prideren.app.HomeFragmentTest.text;
import static com.prideren.app.HomeFragmentTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prideren.app.activities.category.RegionalVideoCategoryActivity;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.activities.category.all.ViewAllCategoriesActivity;
import com.prideren.app.activities.category.custom.OtherEventsCategoryActivity;
import com.prideren.app.activities.category.custom.WeddingCategoryActivity;
import com.prideren.app.activities.category.custom.WishesCategoryActivity;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.activities.misc.RegionalLanguagePickerActivity;
import com.prideren.app.models.TemplateItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Category list, category menus, regional pick and list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(); // the cards' image loads stay on 127.0.0.1
        // Idling first lets the remote-config refresh finish before allowFreeTemplates is forced
        // on; in the other order the refresh could overwrite it.
        shadowOf(Looper.getMainLooper()).idle(); // the application's remote-config refresh sets its flags first
        // With free templates allowed, the free card comes first in popularity order in the list
        // test.
        PrideRenApplication.allowFreeTemplates = true;
        setCurrency("INR");
    }

    @After
    public void tearDown() throws Exception {
        HomeFragmentTest.stopBackend();
    }

    private static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as name, value pairs, so an odd count runs past the array's end. An Integer
        // value is added as an int extra, and any other value is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs the work the screen posted while starting, before the caller reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a tile and returns "Screen category filter_tag category_title" of the screen it starts. */
    private static String tap(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        Intent next = nextStarted();
        // The class name is cut after its last dot, and missing extras read as 0 or null. A tile
        // that passes only a category therefore yields, for example, "WeddingCategoryActivity 1
        // null null".
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + next.getIntExtra("category", 0)
                + " " + next.getStringExtra("filter_tag") + " " + next.getStringExtra("category_title");
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is still on screen, so an earlier dialog that has
        // closed can't pass for the expected one.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static void sortBy(Activity activity, int order) {
        // Opens the sort dialog, picks the given order, confirms with OK, then idles so the list
        // is re-sorted before its titles are read.
        activity.findViewById(R.id.sort).performClick();
        View dialog = latestDialog();
        dialog.findViewById(order).performClick();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryListFiltersByTagAndSorts() {
        VideoCategoryActivity list = open(VideoCategoryActivity.class, "category", 1, "filter_tag", "Modern",
                "category_title", "Modern Wedding");
        View root = list.getWindow().getDecorView();
        assertEquals("Modern Wedding", list.getSupportActionBar().getTitle().toString());
        // Popularity: the free one first, then by priority.
        assertEquals(asList("Save the Date", "Floral Portrait", "Reception Night"), titles(root, R.id.list_view));
        // High to low puts Save the Date last as the cheapest; low to high below is the exact
        // reverse of this order.
        sortBy(list, R.id.price_high_low);
        assertEquals(asList("Floral Portrait", "Reception Night", "Save the Date"), titles(root, R.id.list_view));
        sortBy(list, R.id.price_low_high);
        assertEquals(asList("Save the Date", "Reception Night", "Floral Portrait"), titles(root, R.id.list_view));
        // Returning to popularity restores the first order, so sorting by price does not lose it.
        sortBy(list, R.id.popularity);
        assertEquals(asList("Save the Date", "Floral Portrait", "Reception Night"), titles(root, R.id.list_view));

        // A card opens the template flow; offline it shows a message instead.
        View card = card(root.findViewById(R.id.list_view), 1);
        card.findViewById(R.id.container).performClick();
        Intent flow = nextStarted();
        assertEquals(CreateVideoInvitationActivity.class.getName(), flow.getComponent().getClassName());
        // The flow gets the tapped card's template as a Parcelable video extra, here template id
        // 9.
        assertEquals(9, ((TemplateItem) flow.getParcelableExtra("video")).id);
        // With no active network, the same tap shows the offline message and starts nothing.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card.findViewById(R.id.container).performClick();
        assertTrue(text(latestDialog(), R.id.message).startsWith("You are not connected to the Internet."));
        assertNull(nextStarted());

        // A category without templates under the tag: a dialog, whose button closes the screen.
        VideoCategoryActivity empty = open(VideoCategoryActivity.class, "category", 2, "filter_tag", "Islamic");
        // Without a category_title extra, the bar title falls back to the category's own name,
        // Engagement for category 2.
        assertEquals("Engagement", empty.getSupportActionBar().getTitle().toString());
        View dialog = latestDialog();
        assertEquals("No videos available under this category. Please try again later.", text(dialog, R.id.message));
        dialog.findViewById(R.id.button_accept).performClick();
        // Accepting the empty-list dialog finishes the screen.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void categoryMenusOpenListsWithTheirExtras() {
        WeddingCategoryActivity wedding = open(WeddingCategoryActivity.class, "category", 1);
        // Wedding tiles pass their tag as filter_tag, and the tag followed by " Wedding" as
        // category_title.
        assertEquals("VideoCategoryActivity 1 Christian Christian Wedding", tap(wedding, R.id.christian));
        assertEquals("VideoCategoryActivity 1 Portrait Portrait Wedding", tap(wedding, R.id.portrait));
        // Weddie is not installed: a confirm dialog, then its store page.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.getweddie.app"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        // A store activity is registered for the market details intent, so that intent resolves in
        // the test's package manager.
        shadowOf(wedding.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // The companion app is not installed, so the tile shows a confirm dialog, and only its
        // accept button starts the market intent.
        wedding.findViewById(R.id.weddie_container).performClick();
        latestDialog().findViewById(R.id.button_accept).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());

        WishesCategoryActivity wishes = open(WishesCategoryActivity.class, "category", 4);
        assertEquals("VideoCategoryActivity 4 Valentine's Day Valentine's Day", tap(wishes, R.id.valentines_day));
        // The Diwali tile shows a Coming Soon dialog and starts nothing.
        wishes.findViewById(R.id.diwali).performClick();
        assertEquals("Coming Soon", text(latestDialog(), R.id.title));
        assertNull(nextStarted());

        OtherEventsCategoryActivity other = open(OtherEventsCategoryActivity.class, "category", 7);
        assertEquals("VideoCategoryActivity 7 Haldi Haldi", tap(other, R.id.haldi));
        // Baby Announcement opens category 14 with no filter_tag, even from the category 7 menu.
        assertEquals("VideoCategoryActivity 14 null Baby Announcement", tap(other, R.id.baby_announcement));

        ViewAllCategoriesActivity all = open(ViewAllCategoriesActivity.class);
        // From the full list, Wedding and Wishes open their own menus. Anniversary and Mundan
        // Ceremony go straight to a list, and only Mundan Ceremony passes a title.
        assertEquals("WeddingCategoryActivity 1 null null", tap(all, R.id.wedding));
        assertEquals("WishesCategoryActivity 4 null null", tap(all, R.id.wishes));
        assertEquals("VideoCategoryActivity 5 null null", tap(all, R.id.anniversary));
        assertEquals("VideoCategoryActivity 12 null Mundan Ceremony", tap(all, R.id.mundan_ceremony));
    }

    @Test
    public void regionalPickStoresLanguageAndOpensLocalisedList() {
        ViewAllCategoriesActivity all = open(ViewAllCategoriesActivity.class);
        all.findViewById(R.id.regional_wedding).performClick();
        // The regional tile opens the language picker rather than a list, and the chosen language
        // comes back as an activity result.
        Intent pick = nextStarted();
        assertEquals(RegionalLanguagePickerActivity.class.getName(), pick.getComponent().getClassName());

        RegionalLanguagePickerActivity picker = Robolectric.buildActivity(RegionalLanguagePickerActivity.class, pick).setup().get();
        picker.findViewById(R.id.tamil).performClick();
        picker.findViewById(R.id.proceed).performClick();
        // The chosen language is stored in the Preferences file under regional_language, as a
        // lower-case name.
        assertEquals("tamil", picker.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("regional_language", null));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        // Handing the picker's OK result back to the full category list makes it start the
        // regional list with category 21.
        shadowOf(all).receiveResult(pick, Activity.RESULT_OK, null);
        Intent regional = nextStarted();
        assertEquals(RegionalVideoCategoryActivity.class.getName(), regional.getComponent().getClassName());
        assertEquals(21, regional.getIntExtra("category", 0));

        AppCompatActivity list = Robolectric.buildActivity(RegionalVideoCategoryActivity.class, regional).setup().get();
        assertEquals("Regional Themes", list.getSupportActionBar().getTitle().toString());
        View root = list.getWindow().getDecorView();
        assertEquals(asList("Mangal Utsav", "Kalyana Vaibhogam"), titles(root, R.id.list_view));
        // A regional card leaves out its category line; its preview plays the Tamil video.
        View card = card(root.findViewById(R.id.list_view), 1);
        assertEquals(View.GONE, card.findViewById(R.id.category).getVisibility());
        card.findViewById(R.id.preview).performClick();
        assertEquals("preview202ta", nextStarted().getStringExtra("video_id"));
    }
}
