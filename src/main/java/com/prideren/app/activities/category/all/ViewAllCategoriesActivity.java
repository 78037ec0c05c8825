/*
 * Shows the full menu of category tiles. Each tile reaches a screen through showCategory or
 * openVideoCategory, both under request code 3. showCategory picks a dedicated screen for codes 1,
 * 4, 7 and 21 and VideoCategoryActivity otherwise. openVideoCategory always opens
 * VideoCategoryActivity with a filter tag and title. The regional wedding tile first runs a
 * language picker under code 2003 and opens category 21 only if the picker returns RESULT_OK. When
 * a child returns RESULT_OK under code 3 or 1, this screen passes RESULT_OK to its caller and
 * finishes, so a completed choice unwinds the chain.
 */
package com.prideren.app.activities.category.all;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.activities.category.RegionalVideoCategoryActivity;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.activities.category.custom.OtherEventsCategoryActivity;
import com.prideren.app.activities.category.custom.WeddingCategoryActivity;
import com.prideren.app.activities.category.custom.WishesCategoryActivity;
import com.prideren.app.activities.misc.RegionalLanguagePickerActivity;

import base.BaseActivity;

public class ViewAllCategoriesActivity extends BaseActivity {

    /**
     * Maps a category code to a screen, e.g. showCategory(2) matches none of 1, 4, 7 or 21 and
     * opens VideoCategoryActivity with category 2.
     */
    private void showCategory(int category) {
        Intent intent;
        if (category == 1) {
            intent = new Intent(getContext(), WeddingCategoryActivity.class);
        } else if (category == 4){
            intent = new Intent(getContext(), WishesCategoryActivity.class);
        } else if (category == 7) {
            intent = new Intent(getContext(), OtherEventsCategoryActivity.class);
        } else if (category == 21) {
            intent = new Intent(getContext(), RegionalVideoCategoryActivity.class);
        } else {
            intent = new Intent(getContext(), VideoCategoryActivity.class);
        }
        // The code is attached even when a dedicated screen is chosen, so each target receives the
        // same "category" extra.
        intent.putExtra("category", category);
        startActivityForResult(intent, 3);
    }

    /**
     * Unlike showCategory, this always targets the generic video list; filterTag is null for codes
     * 8 to 15, and the extra is then put with a null value.
     */
    private void openVideoCategory(int category, String filterTag, String categoryTitle) {
        Intent intent = new Intent(getContext(), com.prideren.app.activities.category.VideoCategoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("filter_tag", filterTag);
        intent.putExtra("category_title", categoryTitle);
        startActivityForResult(intent, 3);
    }


    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.wedding).setOnClickListener(v -> {
            showCategory(1);
        });
        findViewById(R.id.engagement).setOnClickListener(v -> {
            showCategory(2);
        });
        findViewById(R.id.birthday).setOnClickListener(v -> {
            showCategory(3);
        });
        findViewById(R.id.wishes).setOnClickListener(v -> {
            showCategory(4);
        });
        findViewById(R.id.anniversary).setOnClickListener(v -> {
            showCategory(5);
        });
        findViewById(R.id.reception).setOnClickListener((v) -> {
            showCategory(6);
        });
        // These four tiles share code 7 and differ only by tag, opening the video list directly
        // instead of the screen showCategory would choose for 7.
        findViewById(R.id.sangeet).setOnClickListener(v -> {
            openVideoCategory(7, "Sangeet", "Sangeet");
        });
        findViewById(R.id.mehendi).setOnClickListener(v->{
            openVideoCategory(7, "Mehendi", "Mehendi");
        });
        findViewById(R.id.tilak).setOnClickListener(v -> {
            openVideoCategory(7, "Tilak", "Tilak");
        });
        findViewById(R.id.haldi).setOnClickListener(v -> {
            openVideoCategory(7, "Haldi", "Haldi");
        });
        findViewById(R.id.house_warming).setOnClickListener(v -> {
            openVideoCategory(8, null, "House Warming");
        });
        findViewById(R.id.baby_shower).setOnClickListener(v -> {
            openVideoCategory(9, null, "Baby Shower");
        });
        findViewById(R.id.naming_ceremony).setOnClickListener(v -> {
            openVideoCategory(10, null, "Naming Ceremony");
        });
        findViewById(R.id.thread_ceremony).setOnClickListener(v -> {
            openVideoCategory(11, null, "Thread Ceremony");
        });
        findViewById(R.id.mundan_ceremony).setOnClickListener(v -> {
            openVideoCategory(12, null, "Mundan Ceremony");
        });
        findViewById(R.id.half_saree).setOnClickListener(v -> {
            openVideoCategory(13, null, "Half Saree");
        });
        findViewById(R.id.wedding_announcement).setOnClickListener(v -> {
            openVideoCategory(15, null, "Wedding Announcement");
        });
        findViewById(R.id.baby_announcement).setOnClickListener(v -> {
            openVideoCategory(14, null, "Baby Announcement");
        });

        // Portrait wedding sends category 1 with tag "Portrait", the same extras as the Portrait
        // tile in WeddingCategoryActivity.
        findViewById(R.id.portrait_wedding).setOnClickListener(v -> {
            openVideoCategory(1, "Portrait", "Portrait Wedding");
        });
        findViewById(R.id.regional_wedding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RegionalLanguagePickerActivity.class);
                startActivityForResult(intent, 2003);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed language choice opens category 21, which showCategory routes to
        // RegionalVideoCategoryActivity; the picker's returned intent is not read here.
        if (requestCode == 2003 && resultCode == RESULT_OK) {
           showCategory(21);
           return;
        }
        // A child screen reporting RESULT_OK is passed up and this screen finishes; a cancelled
        // child leaves this menu open.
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
        setContentView(R.layout.layout_view_categories);
        setupToolbar(R.id.app_toolbar, "Categories", true);
        initListeners();
        // The light status bar flag needs API 23 (M) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
