/*
 * Label that, outside the layout editor, switches to Roboto Medium with subpixel text positioning.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prideren.app.utilities.ThemeUtils;

public class TitleView extends LabelView {
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    @Override
    public void applyCustomFont() {
        if(!isInEditMode()) {
            // OR-ing in the flag keeps any paint flags already set.
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(ThemeUtils.getRobotoMediumTypeface(getContext()));
        }
    }
}
