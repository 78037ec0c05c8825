/*
 * Shows one image full screen. The URL from the intent extra "image" is loaded by Glide into the
 * layout's ImageView, then the window is set to fullscreen, with dark status bar icons where the
 * API allows.
 */
package com.prideren.app.activities.misc;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prideren.app.R;

import base.BaseActivity;

public class ViewImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_view_image);

        ImageView image = findViewById(R.id.image);

        String url = getIntent().getStringExtra("image");
        // Glide loads the image asynchronously and ties the request to this activity's lifecycle,
        // so the load stops if the activity is destroyed.
        Glide.with(this).load(url).into(image);

        // A failure while setting the window flags is only printed, so the image still shows.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
