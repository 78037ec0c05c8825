/*
 * A text view that, outside edit mode, turns on subpixel text positioning and uses the Roboto
 * regular typeface loaded from the app's assets.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prideren.app.utilities.ThemeUtils;

public class LabelView extends AppCompatTextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    /**
     * Public, so callers can re-apply the font after the typeface has been changed elsewhere.
     */
    public void applyCustomFont() {
        if (!isInEditMode()) {
            int flags = getPaintFlags();
            flags |= Paint.SUBPIXEL_TEXT_FLAG;
            setPaintFlags(flags);
            setTypeface(ThemeUtils.getRobotoRegularTypeface(getContext()));
        }
    }
}
