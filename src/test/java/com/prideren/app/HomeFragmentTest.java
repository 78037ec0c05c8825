/*
 * Tests the Home tab inside PrideRenActivity and the card prices HomeCategoryAdapter shows. setUp
 * starts the local BackendServer and clears auth and remote-config state; tearDown stops Glide
 * before the backend. The remoteConfig helper writes config JSON to a temp file and reruns
 * Application.onCreate so it is fetched and activated. The first test checks every row's card
 * titles, the announcement texts, and the screens opened by tiles, row titles, a card and its
 * preview. The other tests check which rows and announcements a USD currency or empty messages
 * leave out, and the prices shown for each currency and pricing table.
 */
package com.prideren.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.activities.category.custom.WeddingCategoryActivity;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.fragments.MyVideosFragment;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.youtube.YouTubePortraitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapters.HomeCategoryAdapter;
import backend.BackendServer;
import base.BaseFragment;

/** The Home tab inside PrideRenActivity, and the card prices PaymentUtils gives it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(); // the cards' image loads stay on 127.0.0.1
        FirebaseAuth.getInstance().signOut();
        // Clearing the config file and resetting makes each test start from the default config
        // until remoteConfig sets one.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        FirebaseRemoteConfig.getInstance().reset();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        FirebaseRemoteConfig.getInstance().reset();
        stopBackend();
    }

    /** Lets Glide's image loads end while the backend still proxies them, then stops it. */
    static void stopBackend() throws Exception {
        Glide.tearDown();
        BackendServer.stop();
    }

    /** Serves these remote-config values and lets the application read, fetch and activate them. */
    static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        // The JSON is written as UTF-8, and a new temp file is used on each call.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig.getInstance().reset();
        // Rerunning the application's onCreate makes it read the newly pointed-to config; the idle
        // lets its fetch and activate callbacks finish.
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setCurrency(String code) {
        // commit writes synchronously, so the code being tested reads the currency on its first
        // access.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putString("currency_code", code).commit();
    }

    static Intent nextStarted() {
        // Idles first so posted clicks run, then reads starts recorded for the whole application,
        // whichever activity or fragment made them.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The titles the row's cards show, in row order. */
    static List<String> titles(View root, int listId) {
        // Binds every adapter position into a new holder instead of relying on layout, so cards
        // off screen are counted too.
        RecyclerView list = root.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(text(bind(adapter, list, i), R.id.title));
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    static View bind(RecyclerView.Adapter adapter, android.view.ViewGroup parent, int position) {
        // View type 0 is used for every position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The laid-out card at that position. */
    static View card(RecyclerView list, int position) {
        // An exact width of 1080 and a height of at most 4000 are needed before
        // findViewHolderForAdapterPosition returns a holder; without layout it returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFillsRowsShowsAnnouncementsAndOpensScreens() throws Exception {
        // most_popular lists ids 17, 95, 3 and 999, but only three titles come back, so 999
        // matches no template and is left out.
        remoteConfig("{\"most_popular\": \"[17, 95, 3, 999]\", \"allow_free_templates\": true,"
                + " \"show_announcement_1\": true, \"announcement_message_1\": \"Sale today\","
                + " \"show_announcement_2\": true, \"announcement_message_2\": \"New designs\"}");
        setCurrency("INR");
        PrideRenActivity activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View home = activity.findViewById(R.id.frame_container);

        assertEquals(asList("Save the Date", "Golden Elite", "Royal Mandap"), titles(home, R.id.most_popular));
        assertEquals(asList("Royal Mandap", "Royal Mandap Pro", "Nikah Mubarak"), titles(home, R.id.traditional_themes));
        assertEquals(asList("Nikah Mubarak"), titles(home, R.id.islamic_themes));
        assertEquals(asList("Kids Party"), titles(home, R.id.birthday_themes));
        assertEquals(asList("Royal Mandap Pro", "Golden Elite"), titles(home, R.id.elite_themes));
        assertEquals(asList("Save the Date", "Floral Portrait"), titles(home, R.id.portrait_wedding_themes));
        // With INR, the under-99 row is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.less_than_99_container).getVisibility());
        assertEquals(asList("Floral Portrait", "Reception Night"), titles(home, R.id.less_than_99_themes));
        assertEquals(View.VISIBLE, home.findViewById(R.id.announcement_1_container).getVisibility());
        assertEquals("Sale today", text(home, R.id.announcement_1));
        assertEquals("New designs", text(home, R.id.announcement_2));

        // Category tiles and row titles open their screens.
        home.findViewById(R.id.wedding).performClick();
        Intent wedding = nextStarted();
        assertEquals(WeddingCategoryActivity.class.getName(), wedding.getComponent().getClassName());
        // The Wedding tile opens its own screen with category 1, and Engagement opens the generic
        // category screen with category 2.
        assertEquals(1, wedding.getIntExtra("category", 0));
        home.findViewById(R.id.engagement).performClick();
        Intent engagement = nextStarted();
        assertEquals(VideoCategoryActivity.class.getName(), engagement.getComponent().getClassName());
        assertEquals(2, engagement.getIntExtra("category", 0));
        home.findViewById(R.id.islamic_title).performClick();
        // A row title opens a list filtered by the "Islamic" tag.
        assertEquals("Islamic", nextStarted().getStringExtra("filter_tag"));

        // A card opens the template flow, its preview the (portrait) player.
        View card = card(home.findViewById(R.id.most_popular), 0);
        card.findViewById(R.id.container).performClick();
        Intent flow = nextStarted();
        assertEquals(CreateVideoInvitationActivity.class.getName(), flow.getComponent().getClassName());
        // The first most_popular card is template 17, the first id in the config list.
        assertEquals(17, ((TemplateItem) flow.getParcelableExtra("video")).id);
        card.findViewById(R.id.preview).performClick();
        Intent player = nextStarted();
        assertEquals(YouTubePortraitActivity.class.getName(), player.getComponent().getClassName());
        // The preview opens the portrait player with the template's preview video id.
        assertEquals("preview017", player.getStringExtra("video_id"));

        // The "My videos" link switches the main screen to the My Videos tab.
        home.findViewById(R.id.my_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_my_videos,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MyVideosFragment);
    }

    @Test
    public void underNinetyNineRowAndEmptyAnnouncementsAreLeftOut() throws Exception {
        // Announcement 1 is switched on but has an empty message, and announcement 2 is switched
        // off; both stay hidden.
        remoteConfig("{\"show_announcement_1\": true, \"announcement_message_1\": \"\","
                + " \"show_announcement_2\": false, \"announcement_message_2\": \"Not shown\"}");
        // With USD, the under-99 row is left out.
        setCurrency("USD");
        PrideRenActivity activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.less_than_99_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.announcement_1_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.announcement_2_container).getVisibility());
    }

    /** PaymentUtils' prices and formats, as a Home card shows them, for two currencies and a missing pricing id. */
    @Test
    public void cardPricesFollowCurrencyAndPricingTable() {
        // Static flags are set directly, without remote config, so both the offer and starting
        // prices appear.
        PrideRenApplication.showOfferPrice = true;
        PrideRenApplication.showStartingPrice = true;
        PrideRenActivity activity = Robolectric.buildActivity(PrideRenActivity.class).setup().get();
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TemplateItem paid = TemplateUtils.findTemplateById(activity, 3);
        TemplateItem unpriced = TemplateUtils.findTemplateById(activity, 95);
        // A pricing id missing from the table makes the card show "Contact for Price."
        unpriced.pricingId = "pricing_999";
        TemplateItem free = TemplateUtils.findTemplateById(activity, 17);
        ArrayList<TemplateItem> cards = new ArrayList<>(asList(paid, unpriced, free));

        // Each entry is invitation_price|invitation_price_1|original_price; the paid template
        // shows a starting price, the same price, and its earlier price, while the other two leave
        // the original price empty.
        assertEquals(asList("Starts at \u20B9499|\u20B9499|Previously \u20B9999", "Contact for Price.|Contact for Price.|", "FREE|FREE|"),
                prices(home, cards, "INR"));
        assertEquals(asList("Starts at $9.99|$9.99|Previously $19.99", "Contact for Price.|Contact for Price.|", "FREE|FREE|"),
                prices(home, cards, "USD"));

        // A recycled card that showed an old price hides it for an unpriced or free template.
        HomeCategoryAdapter adapter = new HomeCategoryAdapter(home, cards, "INR", position -> { });
        // A single holder is reused to mimic recycling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        for (int position : new int[] {1, 2}) {
            // Binding the paid card first makes the original-price views visible, so the next bind
            // must hide them again.
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, position);
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.original_price).getVisibility());
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.original_price_1).getVisibility());
        }
    }

    private static List<String> prices(BaseFragment fragment, ArrayList<TemplateItem> templates, String code) {
        // The currency code passed to the adapter decides the symbol and amounts; the click
        // listener is a no-op.
        HomeCategoryAdapter adapter = new HomeCategoryAdapter(fragment, templates, code, position -> { });
        FrameLayout parent = new FrameLayout(fragment.getContext());
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < templates.size(); i++) {
            View card = bind(adapter, parent, i);
            prices.add(text(card, R.id.invitation_price) + "|" + text(card, R.id.invitation_price_1) + "|"
                    + text(card, R.id.original_price));
        }
        return prices;
    }
}
