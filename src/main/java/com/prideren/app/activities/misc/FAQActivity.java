/*
 * Shows the FAQ text by parsing the content_faq string resource as HTML into the label of the
 * shared policy/FAQ layout, under a toolbar titled FAQs with a back button.
 */
package com.prideren.app.activities.misc;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.widgets.LabelView;

import base.BaseActivity;

public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_policy_faq);
        setupToolbar(R.id.app_toolbar, "FAQs", true);

        ((LabelView) findViewById(R.id.label)).setText(Html.fromHtml(getString(R.string.content_faq)));

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark status bar icons, exists only from API
        // 23 (M), so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
