/*
 * Reuses RegionalCategoryActivity and, once the superclass has built the screen, only sets the
 * toolbar title from the title field.
 */
package com.prideren.app.activities.category;

import android.os.Bundle;

import app.category.RegionalCategoryActivity;

public class RegionalVideoCategoryActivity extends RegionalCategoryActivity {
    String title = "Regional Themes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(title);
    }

}
