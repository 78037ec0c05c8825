/*
 * Specialises CategoryActivity only by naming its layout through getLayoutResId; onCreate adds
 * nothing beyond the superclass call.
 */
package com.prideren.app.activities.category;

import android.os.Bundle;

import com.prideren.app.R;

import app.category.CategoryActivity;

public class VideoCategoryActivity extends CategoryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_video_category;
    }
}
