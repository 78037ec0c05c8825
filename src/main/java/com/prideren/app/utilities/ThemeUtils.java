/*
 * Theme and styling helpers. They load Roboto typefaces from the app's assets, look up colours
 * against the context's theme, blend two ARGB colours linearly, read the theme's accent colour,
 * and set the medium typeface on every TextView under a view group. The typeface getters read the
 * font file on each call, and the recursive pass calls one getter for each TextView it finds.
 */
package com.prideren.app.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prideren.app.R;

public abstract class ThemeUtils {

    public static Typeface getRobotoMediumTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public static Typeface getRobotoRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public static int getColorCompat(Context context, int colorResId) {
        // Passing the theme lets theme-dependent colour resources resolve against the context's
        // current theme.
        return ResourcesCompat.getColor(context.getResources(), colorResId, context.getTheme());
    }

    public static int getPrimaryTextColor(Context context) {
        return ResourcesCompat.getColor(context.getResources(), R.color.utils_primary_text, context.getTheme());
    }

    public static int getPrimaryTextColorDark(Context context) {
        return ResourcesCompat.getColor(context.getResources(), R.color.utils_primary_text_dark, context.getTheme());
    }

    public static int getIconColor(Context context) {
        return ResourcesCompat.getColor(context.getResources(), R.color.utils_icon_color, context.getTheme());
    }

    public static int getIconColorDark(Context context) {
        return ResourcesCompat.getColor(context.getResources(), R.color.utils_icon_color_dark, context.getTheme());
    }

    /**
     * Blends channel by channel from color1 at ratio 0 to color2 at ratio 1. The ratio is used as
     * given, without clamping.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // Equal colours and the two end ratios return early without interpolating.
        if (color1 == color2) {
            return color2;
        }

        if (ratio == 0) {
            return color1;
        }

        if (ratio == 1) {
            return color2;
        }

        return Color.argb(
                interpolateChannel(Color.alpha(color1), Color.alpha(color2), ratio),
                interpolateChannel(Color.red(color1), Color.red(color2), ratio),
                interpolateChannel(Color.green(color1), Color.green(color2), ratio),
                interpolateChannel(Color.blue(color1), Color.blue(color2), ratio)
        );
    }

    private static int interpolateChannel(final int channel1, final int channel2, final float ratio) {
        // A rounded linear step: going from 0 to 255 at ratio 0.5 gives round(127.5) = 128.
        return Math.round(channel1 + ratio * (channel2 - channel1));
    }

    public static int getAccentColor(Context context) {
        TypedValue t = new TypedValue();
        int[] attribute = new int[]{R.attr.colorAccent};
        // t.data of a freshly created TypedValue is 0, and that 0 is passed as the style resource.
        TypedArray array = context.obtainStyledAttributes(t.data, attribute);
        // Returns 0, which is transparent black, when the attribute holds no colour.
        int accentColor = array.getColor(0, 0);
        // The TypedArray must be recycled after reading and is not touched afterwards.
        array.recycle();
        return accentColor;
    }


    //recursively changes the typeface of any ViewGroup given to robotoMedium
    public static void applyTypefaceRecursively(ViewGroup v) {
        // Only the children are visited, not the group passed in. Subclasses of TextView, such as
        // Button and EditText, match the first branch.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (TextView.class.isAssignableFrom(child.getClass())) {
                ((TextView) child).setTypeface(ThemeUtils.getRobotoMediumTypeface(v.getContext()));
            } else if (ViewGroup.class.isAssignableFrom(child.getClass())) {
                // Nested groups are walked depth-first, in child order.
                applyTypefaceRecursively((ViewGroup) v.getChildAt(i));
            }
        }
    }

    public static boolean containsInt(int[] inputArray, int inputInt) {
        // A null array, like an empty one, contains nothing.
        if (inputArray == null)
            return false;
        for (int i : inputArray) {
            if (inputInt == i) {
                return true;
            }
        }
        return false;
    }
}
