/*
 * Callers use start, which sends the video id in the "video_id" extra; onCreate reads it back,
 * closes at once when it is missing or empty, and otherwise loads the embed page into the layout's
 * WebView. onDestroy then releases that WebView. The portrait subclass passes its own class to
 * createIntent, so both players share this setup.
 */
package com.prideren.app.widgets.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.prideren.app.R;

/**
 * Plays a template's preview video full screen, in YouTube's embedded web player. The manifest
 * holds this one in landscape; YouTubePortraitActivity is the portrait one.
 */
public class YouTubeActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO_ID = "video_id";

    private WebView webView;

    public static void start(Context context, String videoId) {
        context.startActivity(createIntent(context, YouTubeActivity.class, videoId));
    }

    /**
     * The player class is a parameter so the subclass can reuse this. A context that isn't an
     * Activity, such as the application context, has no task to start into, so NEW_TASK is added.
     */
    static Intent createIntent(Context context, Class<? extends YouTubeActivity> player, String videoId) {
        Intent intent = new Intent(context, player);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_youtube_player);

        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        // Finishing here leaves webView unassigned, which is why onDestroy checks it for null.
        if (TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // The embedded player runs on JavaScript, and starts on its own with autoplay.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Encoding the id keeps characters such as & or ? from changing the query.
        webView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1&playsinline=1");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
