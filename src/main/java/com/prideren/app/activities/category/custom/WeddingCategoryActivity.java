/*
 * Presents wedding styles on a layout supplied through getLayoutResId to CategoryActivity. Each
 * style tile opens VideoCategoryActivity fixed to category 1 with its own filter tag and title,
 * under request code 3. One tile hands off to a separate companion app when CompanionAppChecker
 * reports it installed, and otherwise offers its store page through a confirm dialog. A RESULT_OK
 * from the opened screen under code 3 or 1 is passed up and this screen finishes.
 */
package com.prideren.app.activities.category.custom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.activities.category.VideoCategoryActivity;
import com.prideren.app.utilities.CompanionAppChecker;

import app.category.CategoryActivity;
import app.dialog.DialogBuilder;

public class WeddingCategoryActivity extends CategoryActivity {
    /**
     * The category is always 1; e.g. the Islamic tile sends category 1, filter_tag "Islamic" and
     * title "Islamic Wedding".
     */
    private void openFilteredCategory(String filterTag, String categoryTitle) {
        Intent intent = new Intent(getContext(), VideoCategoryActivity.class);
        intent.putExtra("category", 1);
        intent.putExtra("filter_tag", filterTag);
        intent.putExtra("category_title", categoryTitle);
        startActivityForResult(intent, 3);
    }
    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.weddie_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the package turns out to be absent anyway, getPackageInfo throws
                // NameNotFoundException and the catch only logs, so nothing opens.
                if (CompanionAppChecker.isInstalled()) {
                    try {
                        PackageManager packageManager = getPackageManager();
                        packageManager.getPackageInfo("com.getweddie.app", PackageManager.GET_ACTIVITIES);
                        Intent intent = packageManager.getLaunchIntentForPackage("com.getweddie.app");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here keeps the install dialog from appearing whenever the checker
                    // reports the app installed, even if the launch failed.
                    return;
                }
                DialogBuilder.showConfirmDialog(getContext(), "Weddie", "This application is not installed on your device. Do you like to install it?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market: scheme targets an installed app store rather than a web
                        // page.
                        Uri uri = Uri.parse("market://details?id=com.getweddie.app");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Starting the intent only when some activity resolves it means a device
                        // without a store does nothing instead of throwing
                        // ActivityNotFoundException.
                        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                    }
                }, null);
            }
        });
        findViewById(R.id.premium).setOnClickListener(v -> {
            openFilteredCategory("Premium", "Premium Wedding");
        });
        findViewById(R.id.traditional).setOnClickListener(v -> {
            openFilteredCategory("Traditional", "Traditional Wedding");
        });
        findViewById(R.id.islamic).setOnClickListener(v -> {
            openFilteredCategory("Islamic", "Islamic Wedding");
        });
        findViewById(R.id.christian).setOnClickListener(v -> {
            openFilteredCategory("Christian", "Christian Wedding");
        });
        findViewById(R.id.elite).setOnClickListener(v -> {
            openFilteredCategory("Elite", "Elite Wedding");
        });
        findViewById(R.id.modern).setOnClickListener(v -> {
            openFilteredCategory("Modern", "Modern Wedding");
        });
        findViewById(R.id.reception).setOnClickListener(v -> {
            // The Reception tile here stays in category 1 with tag "Reception", unlike the
            // reception tile on the all-categories screen, which sends category 6.
            openFilteredCategory("Reception", "Wedding with Reception");
        });
        findViewById(R.id.portrait).setOnClickListener(v-> {
            openFilteredCategory("Portrait", "Portrait Wedding");
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a RESULT_OK from the video list to this screen's caller and finishes; other
        // results keep the menu open.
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
        // There is no setContentView call in this class; its layout is named only through
        // getLayoutResId, and initListeners runs after super.onCreate so its findViewById calls
        // find the views.
        initListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_wedding_category;
    }
}
