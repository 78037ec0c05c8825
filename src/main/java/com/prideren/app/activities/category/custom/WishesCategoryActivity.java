/*
 * Offers occasion tiles for wishes. Three tiles open VideoCategoryActivity with category 4 and an
 * occasion tag through openFilteredCategory; the other three only show a coming-soon message and
 * open nothing. When the opened screen returns RESULT_OK under code 3 or 1, this screen passes
 * RESULT_OK up and finishes.
 */
package com.prideren.app.activities.category.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.activities.category.VideoCategoryActivity;

import base.BaseActivity;
import app.dialog.DialogBuilder;

public class WishesCategoryActivity extends BaseActivity {
    /**
     * The category is always 4; e.g. the Valentine's Day tile sends category 4 with "Valentine's
     * Day" as both filter tag and title.
     */
    private void openFilteredCategory(String filterTag, String categoryTitle) {
        Intent intent = new Intent(getContext(), VideoCategoryActivity.class);
        intent.putExtra("category", 4);
        intent.putExtra("filter_tag", filterTag);
        intent.putExtra("category_title", categoryTitle);
        startActivityForResult(intent, 3);
    }
    /**
     * Opens no screen and sets no result, so the user stays on this menu.
     */
    private void showComingSoon() {
        DialogBuilder.showMessage(getContext(), "Coming Soon", "We're working on this category. This will be available very soon. ");
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.birthday).setOnClickListener(v -> {
            openFilteredCategory("Birthday", "Birthday Wishes");
        });
        findViewById(R.id.anniversary).setOnClickListener(v -> {
            openFilteredCategory("Anniversary", "Anniversary Wishes");
        });
        findViewById(R.id.valentines_day).setOnClickListener(v -> {
            openFilteredCategory("Valentine's Day", "Valentine's Day");
        });
        findViewById(R.id.diwali).setOnClickListener(v -> {
            // Diwali, Christmas and New Year tiles share the same placeholder message.
            showComingSoon();
        });
        findViewById(R.id.christmas).setOnClickListener(v -> {
            showComingSoon();
        });
        findViewById(R.id.new_year).setOnClickListener(v -> {
            showComingSoon();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a RESULT_OK from the video list upward and closes this menu; a cancelled list
        // leaves it open.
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
        setContentView(R.layout.layout_wishes_category);
        setupToolbar(R.id.app_toolbar, "Wishes", true);
        initListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
