/*
 * Builds the home screen: it inflates the layout, fills several horizontal template rows from
 * TemplateUtils, wires taps on tiles and section headers to category, language-picker, feedback
 * and template screens, and shows announcement banners driven by remote config. onCreateView calls
 * initViews, then loadData, then setupListeners. initViews must come first because loadData and
 * loadThemeRow use the RecyclerView fields it assigns, and loadData sets currencyCode, which the
 * adapters and onResume read. Screens opened with request codes 1 and 3 report back to
 * onActivityResult, which may switch a signed-in user to the my-videos tab, while code 2003 from
 * the language picker opens the regional category.
 */
package com.prideren.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prideren.app.R;
import com.prideren.app.PrideRenActivity;
import com.prideren.app.activities.category.RegionalVideoCategoryActivity;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.activities.category.all.ViewAllCategoriesActivity;
import com.prideren.app.activities.category.custom.OtherEventsCategoryActivity;
import com.prideren.app.activities.category.custom.WeddingCategoryActivity;
import com.prideren.app.activities.category.custom.WishesCategoryActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.activities.misc.RegionalLanguagePickerActivity;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;

import app.ui.adapters.HomeCategoryAdapter;

import app.dialog.DialogBuilder;

import base.BaseFragment;

import decorations.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends BaseFragment {

    View rootView;
    RecyclerView mostPopularList, traditionalList, islamicList, birthdayList, eliteList, lessThan99List,
            portraitWeddingList;
    /**
     * Selected currency code, set in loadData. It goes to every adapter and decides whether the
     * below-99 row shows, both there and in onResume, which skips that check while it is still
     * null.
     */
    String currencyCode;
    /**
     * Most popular templates in the order TemplateUtils returns them. Kept as a field so the tile
     * listener reads the same list the adapter shows, and a tapped position maps straight to its
     * item.
     */
    ArrayList mostPopularItems;

    /**
     * Fills one horizontal row with templates of the given category, narrowed by filterTag. Any
     * exception, from loading or from setup, is only recorded to Crashlytics, so a failing row
     * stays empty while the other rows still load; unlike the most popular row, no dialog appears.
     */
    private void loadThemeRow(final RecyclerView recyclerView, final int category, String filterTag) {
        try {
            final ArrayList themes = TemplateUtils.loadTemplatesByCategory(getBaseActivity(), category, filterTag);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(6.0F, getResources()), DisplayUtils.dpToPx(2.0F, getResources())));
            // Sorting happens before the adapter and click listener capture the list, so a tapped
            // position indexes the same sorted order that is displayed.
            Collections.sort(themes, TemplateItem.popularityComparator);
            HomeCategoryAdapter adapter = new HomeCategoryAdapter(this, themes, currencyCode,
                    new HomeCategoryAdapter.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Offline taps stop here with an info dialog and open nothing.
                            if (!NetworkUtils.isNetworkConnected()) {
                                DialogBuilder.showInfo(getBaseActivity(), "You are not connected to the Internet. Make sure you are connected to the internet and try again. ");
                                return;
                            }

                            TemplateItem templateItem = (TemplateItem) themes.get(position);
                            Intent intent = PaymentUtils.createTemplateIntent(getBaseActivity(), templateItem);
                            // Request code 1 sends a successful result to onActivityResult, which
                            // may then switch to the my-videos tab.
                            startActivityForResult(intent, 1);
                        }
                    });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both banners are hidden first, so each call starts from a clean state. A banner becomes
     * visible only when its flag is true and its message is non-empty; for example,
     * show_announcement_1 true with an empty announcement_message_1 keeps banner 1 hidden.
     */
    private void showAnnouncements() {
        rootView.findViewById(R.id.announcement_1_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.announcement_2_container).setVisibility(View.GONE);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        boolean showAnnouncement1 = remoteConfig.getBoolean("show_announcement_1");

        if (showAnnouncement1) {
            String announcementText1 = remoteConfig.getString("announcement_message_1");

            if (!TextUtils.isEmpty(announcementText1)) {
                rootView.findViewById(R.id.announcement_1_container).setVisibility(View.VISIBLE);
                TextView announcementLabel = rootView.findViewById(R.id.announcement_1);
                announcementLabel.setText(announcementText1);
            }
        }

        // The second banner is decided independently of the first, so either, both or neither can
        // show.
        boolean showAnnouncement2 = remoteConfig.getBoolean("show_announcement_2");

        if (showAnnouncement2) {
            String announcementText2 = remoteConfig.getString("announcement_message_2");

            if (!TextUtils.isEmpty(announcementText2)) {
                rootView.findViewById(R.id.announcement_2_container).setVisibility(View.VISIBLE);
                TextView announcementLabel = rootView.findViewById(R.id.announcement_2);
                announcementLabel.setText(announcementText2);
            }
        }
    }

    // Category ids: 1 wedding, 4 wishes, 7 other events, 21 regional
    private void openCategory(int category) {
        // Ids without a dedicated screen fall through to VideoCategoryActivity. For example, the
        // engagement tile calls openCategory(2), which opens VideoCategoryActivity with extra
        // category 2.
        Intent intent = null;

        if (category == 1) {
            intent = new Intent(getBaseActivity(), WeddingCategoryActivity.class);
        } else if (category == 4) {
            intent = new Intent(getBaseActivity(), WishesCategoryActivity.class);
        } else if (category == 7) {
            intent = new Intent(getBaseActivity(), OtherEventsCategoryActivity.class);
        } else if (category == 21) {
            intent = new Intent(getBaseActivity(), RegionalVideoCategoryActivity.class);
        } else {
            intent = new Intent(getBaseActivity(), VideoCategoryActivity.class);
        }
        // The id is passed under the category extra whichever activity was chosen.
        intent.putExtra("category", category);
        // Request code 3 lets onActivityResult react when the opened screen finishes with
        // RESULT_OK.
        startActivityForResult(intent, 3);
    }

    /**
     * Always opens the generic VideoCategoryActivity with category 1, never
     * WeddingCategoryActivity, adding filter_tag and category_title extras. For example, the
     * islamic_title header passes tag Islamic with title Islamic Wedding.
     */
    private void openFilteredCategory(String filterTag, String filterTitle) {
        Intent intent = new Intent(getBaseActivity(), VideoCategoryActivity.class);
        intent.putExtra("category", 1);
        intent.putExtra("filter_tag", filterTag);
        intent.putExtra("category_title", filterTitle);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2003: a regional language was picked
        if(requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            // A successful pick leads straight into regional category 21, which openCategory maps
            // to RegionalVideoCategoryActivity. The return skips the tab switch below.
            openCategory(21);
            return;
        }

        // Codes 1 and 3 come from template tiles and category screens. After a successful result,
        // a signed-in user is moved to the my-videos tab, while a signed-out user stays on home.
        if((requestCode == 1 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                // The cast throws a ClassCastException unless the host activity is a
                // PrideRenActivity. Navigation is reset before the tab is selected, in the same
                // order the my_videos button uses.
                PrideRenActivity activity = (PrideRenActivity) getBaseActivity();
                activity.resetNavigation();
                activity.selectNavigationItem(R.id.navigation_my_videos, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment returns the view for the framework to
        // attach.
        rootView = inflater.inflate(R.layout.layout_home, container, false);
        getBaseActivity().setToolbarTitle("app-portal.example");
        // The toolbar typeface is loaded from the bundled Logo-Bold font asset each time the view
        // is created.
        getBaseActivity().setToolbarTypeface(Typeface.createFromAsset(getBaseActivity().getAssets(), "fonts/Logo-Bold.ttf"));
        initViews();
        loadData();
        setupListeners();
        return rootView;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        rootView.findViewById(R.id.my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrideRenActivity activity = (PrideRenActivity) getBaseActivity();
                activity.resetNavigation();
                activity.selectNavigationItem(R.id.navigation_my_videos, null);
            }
        });

        // The all-categories screen uses request code 3, so its successful result is handled like
        // a category screen's.
        rootView.findViewById(R.id.all_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ViewAllCategoriesActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        // Both the regional and regional_themes views open the language picker with code 2003; the
        // category itself opens only after a successful pick.
        rootView.findViewById(R.id.regional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), RegionalLanguagePickerActivity.class);
                startActivityForResult(intent, 2003);
            }
        });

        rootView.findViewById(R.id.regional_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), RegionalLanguagePickerActivity.class);
                startActivityForResult(intent, 2003);
            }
        });

        // Feedback is started without a request code, so its result never reaches
        // onActivityResult.
        rootView.findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // Tiles pass raw category ids. Of these, only 1 and 7 have dedicated screens in
        // openCategory; the rest open VideoCategoryActivity.
        rootView.findViewById(R.id.wedding).setOnClickListener(view -> openCategory(1));
        rootView.findViewById(R.id.engagement).setOnClickListener(view -> openCategory(2));
        rootView.findViewById(R.id.birthday).setOnClickListener(view -> openCategory(3));
        rootView.findViewById(R.id.reception).setOnClickListener(view -> openCategory(6));
        rootView.findViewById(R.id.anniversary).setOnClickListener(view -> openCategory(5));
        rootView.findViewById(R.id.house_warming).setOnClickListener(view -> openCategory(8));
        rootView.findViewById(R.id.other_events).setOnClickListener(view -> openCategory(7));

        // Section headers open the filtered wedding listing with the same tags their rows load.
        // The exception is birthday_title, which opens all of category 3 rather than the Kids
        // filter used by its row.
        rootView.findViewById(R.id.traditional_title).setOnClickListener(view -> openFilteredCategory("Traditional", "Traditional Wedding"));
        rootView.findViewById(R.id.islamic_title).setOnClickListener(view -> openFilteredCategory("Islamic", "Islamic Wedding"));
        rootView.findViewById(R.id.elite_title).setOnClickListener(view -> openFilteredCategory("Elite", "Elite Wedding"));
        rootView.findViewById(R.id.birthday_title).setOnClickListener(view -> openCategory(3));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until loadData has set a currency code, nothing is toggled.
        if(currencyCode == null) {
            return;
        }

        // Repeats the visibility check from loadData on every resume. Only visibility changes
        // here; the row's items are filled by loadData alone.
        if(!currencyCode.equalsIgnoreCase("INR")) {
            rootView.findViewById(R.id.less_than_99_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.less_than_99_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // Only looks up the RecyclerViews. Layout managers, decorations and adapters are set later
        // in loadData and loadThemeRow.
        super.initViews();
        mostPopularList = rootView.findViewById(R.id.most_popular);
        lessThan99List = rootView.findViewById(R.id.less_than_99_themes);
        traditionalList = rootView.findViewById(R.id.traditional_themes);
        islamicList = rootView.findViewById(R.id.islamic_themes);
        eliteList = rootView.findViewById(R.id.elite_themes);
        birthdayList = rootView.findViewById(R.id.birthday_themes);
        portraitWeddingList = rootView.findViewById(R.id.portrait_wedding_themes);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Read first because the adapters below and the INR check both need it.
        currencyCode = PaymentUtils.getSelectedCurrencyCode(getBaseActivity());

        // Unlike the other rows, a failure here shows a dialog asking for a restart as well as
        // recording the exception.
        try {
            mostPopularItems = TemplateUtils.loadOrderedTemplates(getBaseActivity(), "most_popular");

            LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            mostPopularList.setLayoutManager(layoutManager);
            // Spacing of 6 dp and 2 dp, converted to pixels, the same values every horizontal row
            // on this screen uses.
            mostPopularList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(6.0F, getResources()), DisplayUtils.dpToPx(2.0F, getResources())));
            HomeCategoryAdapter adapter = new HomeCategoryAdapter(this, mostPopularItems, currencyCode,
                    new HomeCategoryAdapter.OnCategoryClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (!NetworkUtils.isNetworkConnected()) {
                                DialogBuilder.showInfo(getBaseActivity(), "You are not connected to the Internet. Make sure you are connected to the internet and try again. ");
                                return;
                            }

                            TemplateItem templateItem = (TemplateItem) mostPopularItems.get(position);
                            Intent intent = PaymentUtils.createTemplateIntent(getBaseActivity(), templateItem);
                            startActivityForResult(intent, 1);
                        }
                    });
            mostPopularList.setAdapter(adapter);
        } catch (Exception e) {
            DialogBuilder.showInfo(getBaseActivity(), "An unexpected error occurred. Restart app to load the Most Popular Designs. ");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Each row loads independently: birthdayList takes category 3 with tag Kids, and the
        // others take category 1 with their own tag.
        loadThemeRow(traditionalList, 1, "Traditional");
        loadThemeRow(islamicList, 1, "Islamic");
        loadThemeRow(birthdayList, 3, "Kids");
        loadThemeRow(eliteList, 1, "Elite");
        loadThemeRow(portraitWeddingList, 1, "Portrait");

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Announcements are updated only after the fetch and activation succeed. The success
        // listener runs on the main thread, and if the fetch fails, showAnnouncements is never
        // called.
        remoteConfig.fetchAndActivate().addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean activated) {
                showAnnouncements();
            }
        });


        // A null currencyCode makes equalsIgnoreCase throw here, and the catch turns that into a
        // hidden container.
        try {
            if(!currencyCode.equalsIgnoreCase("INR")) {
                rootView.findViewById(R.id.less_than_99_container).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.less_than_99_container).setVisibility(View.VISIBLE);
                // Loaded only for INR, so other currencies never build this row.
                final ArrayList lessThan99Items = TemplateUtils.loadPopularTemplates(getBaseActivity());

                LinearLayoutManager lessThan99Manager = new LinearLayoutManager(getBaseActivity(),
                        LinearLayoutManager.HORIZONTAL, false);
                lessThan99List.setLayoutManager(lessThan99Manager);
                lessThan99List.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(6.0F, getResources()), DisplayUtils.dpToPx(2.0F, getResources())));
                HomeCategoryAdapter lessThan99Adapter = new HomeCategoryAdapter(this, lessThan99Items, currencyCode,
                        new HomeCategoryAdapter.OnCategoryClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (!NetworkUtils.isNetworkConnected()) {
                                    DialogBuilder.showInfo(getBaseActivity(), "You are not connected to the Internet. Make sure you are connected to the internet and try again. ");
                                    return;
                                }

                                TemplateItem templateItem = (TemplateItem) lessThan99Items.get(position);
                                Intent intent = PaymentUtils.createTemplateIntent(getBaseActivity(), templateItem);
                                startActivityForResult(intent, 1);
                            }
                        });
                lessThan99List.setAdapter(lessThan99Adapter);
            }
        } catch (Exception e) {
            // Any failure hides the whole container instead of leaving an empty row visible.
            rootView.findViewById(R.id.less_than_99_container).setVisibility(View.GONE);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
