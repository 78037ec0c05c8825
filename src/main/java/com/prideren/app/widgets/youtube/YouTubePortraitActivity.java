package com.prideren.app.widgets.youtube;

import android.content.Context;

/**
 * The preview player for portrait (square) videos; the manifest holds it in portrait.
 */
public class YouTubePortraitActivity extends YouTubeActivity {

    public static void start(Context context, String videoId) {
        context.startActivity(createIntent(context, YouTubePortraitActivity.class, videoId));
    }
}
