/*
 * Converts dp and sp sizes to whole pixels using the resources' display metrics, and classifies a
 * screen as tall from its height-to-width ratio.
 */
package com.prideren.app.utilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import base.BaseActivity;

public abstract  class DisplayUtils {

    public static int dpToPx(float dp, Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
        // The cast truncates, so 10 dp at density 2.75 is 27.5 and becomes 27.
        return (int) fpx;
    }

    public static int spToPx(float sp, Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, metrics);
        return (int) fpx;
    }

    public static boolean isTallScreen(BaseActivity baseActivity) {

        DisplayMetrics metrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float ratio = (float) height / (float) width;

        // 2160 by 1080 gives 2.0 and counts as tall, while 1920 by 1080 gives about 1.78 and does
        // not. In landscape the ratio falls below 1.
        return (ratio >= 1.83);
    }

}
