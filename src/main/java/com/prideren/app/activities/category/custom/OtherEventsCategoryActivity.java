/*
 * Lists event tiles that each open VideoCategoryActivity through openFilteredCategory under
 * request code 3. The four pre-wedding tiles share category 7 and differ only by filter tag; the
 * remaining tiles have their own codes from 8 to 15 and a null tag. When the opened screen returns
 * RESULT_OK under code 3 or 1, this screen passes RESULT_OK up and finishes.
 */
package com.prideren.app.activities.category.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.activities.category.VideoCategoryActivity;

import base.BaseActivity;

public class OtherEventsCategoryActivity extends BaseActivity {
    /**
     * Uses the same three extra keys and request code 3 as
     * ViewAllCategoriesActivity.openVideoCategory, so both menus reach the video list in the same
     * state.
     */
    private void openFilteredCategory(int category, String filterTag, String categoryTitle) {
        Intent intent = new Intent(getContext(), VideoCategoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("filter_tag", filterTag);
        intent.putExtra("category_title", categoryTitle);
        startActivityForResult(intent, 3);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Sangeet, Mehendi, Tilak and Haldi all send category 7; only the filter tag and title
        // tell them apart.
        findViewById(R.id.sangeet).setOnClickListener(v -> {
            openFilteredCategory(7, "Sangeet", "Sangeet");
        });
        findViewById(R.id.mehendi).setOnClickListener(v -> {
            openFilteredCategory(7, "Mehendi", "Mehendi");
        });
        findViewById(R.id.tilak).setOnClickListener(v -> {
            openFilteredCategory(7, "Tilak", "Tilak");
        });
        findViewById(R.id.haldi).setOnClickListener(v -> {
            openFilteredCategory(7, "Haldi", "Haldi");
        });
        // Tiles with their own category code send a null filter tag, so only the code and title
        // distinguish them.
        findViewById(R.id.house_warming).setOnClickListener(v -> {
            openFilteredCategory(8, null, "House Warming");
        });
        findViewById(R.id.baby_shower).setOnClickListener(v -> {
            openFilteredCategory(9, null, "Baby Shower");
        });
        findViewById(R.id.naming_ceremony).setOnClickListener(v -> {
            openFilteredCategory(10, null, "Naming Ceremony");
        });
        findViewById(R.id.thread_ceremony).setOnClickListener(v -> {
            openFilteredCategory(11, null, "Thread Ceremony");
        });
        findViewById(R.id.mundan_ceremony).setOnClickListener(v -> {
            openFilteredCategory(12, null, "Mundan Ceremony");
        });
        findViewById(R.id.half_saree).setOnClickListener(v -> {
            openFilteredCategory(13, null, "Half Saree");
        });
        findViewById(R.id.wedding_announcement).setOnClickListener(v -> {
            openFilteredCategory(15, null, "Wedding Announcement");
        });
        findViewById(R.id.baby_announcement).setOnClickListener(v -> {
            openFilteredCategory(14, null, "Baby Announcement");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a RESULT_OK from the video list to this screen's caller and closes this menu; any
        // other result keeps it open.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_events_category);
        setupToolbar(R.id.app_toolbar, "Other Events", true);
        initListeners();
        // The light status bar flag needs API 23 (M) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
