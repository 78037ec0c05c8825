/*
 * A CompoundButton whose box is a CheckBoxDrawable built from the view's XML attributes, with
 * Roboto regular text. It keeps its own copies of the last drawable and the last checked-change
 * listener set through it. That lets setCheckedSilently detach and restore the listener, and lets
 * setEnabled tint the drawable. Enabling clears the tint and uses the primary text colour, while
 * disabling tints both the drawable and the text with the disabled-widget colour.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.prideren.app.R;
import com.prideren.app.utilities.ThemeUtils;

import drawable.CheckBoxDrawable;

public class CheckBox extends CompoundButton {

    private OnCheckedChangeListener checkedChangeListener;
    private Drawable buttonDrawable;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCheckBox(context, attrs, 0, 0);
    }

    protected void initCheckBox(Context context, AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        setClickable(true);

        // Paint flag and font changes are skipped in edit mode, such as a layout preview.
        if (!isInEditMode()) {
            int flags = getPaintFlags();
            flags |= Paint.SUBPIXEL_TEXT_FLAG;
            setPaintFlags(flags);
            setTypeface(ThemeUtils.getRobotoRegularTypeface(context));
        }

        CheckBoxDrawable drawable = new CheckBoxDrawable.CheckBoxDrawableBuilder(context, attrs, defStyleAttr, defStyleRes).build();
        drawable.setEditMode(isInEditMode());
        // Invalidation is turned off while the drawable is installed and turned back on right
        // after. Without the second call it would stay off.
        drawable.setInvalidationEnabled(false);

        setButtonDrawable(drawable);
        drawable.setInvalidationEnabled(true);
    }

    /**
     * Returns the drawable last set through {@link #setButtonDrawable(Drawable)}
     */
    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    /**
     * With visibilityOnly true, the state changes with the listener attached, so the listener is
     * notified. Otherwise the listener is removed for the change and then restored, so it is not
     * called.
     */
    public void setCheckedSilently(boolean checked, boolean visibilityOnly) {
        if (visibilityOnly) {
            super.setChecked(checked);
        } else {
            OnCheckedChangeListener listener = checkedChangeListener;
            setOnCheckedChangeListener(null);
            super.setChecked(checked);
            setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        // Stored before calling super, so getButtonDrawable reflects each drawable set, including
        // the one from initCheckBox.
        this.buttonDrawable = drawable;
        super.setButtonDrawable(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            // A transparent source colour with SRC_ATOP leaves the drawable's pixels unchanged,
            // which clears the disabled tint.
            getButtonDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            setTextColor(ThemeUtils.getPrimaryTextColor(getContext()));
        } else {
            getButtonDrawable().setColorFilter(ThemeUtils.getColorCompat(getContext(), R.color.utils_disabled_widget), PorterDuff.Mode.SRC_ATOP);
            setTextColor(ThemeUtils.getColorCompat(getContext(), R.color.utils_disabled_widget));
        }
        // Refreshes the drawable state so it matches the new enabled flag.
        refreshDrawableState();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept so setCheckedSilently can put the same listener back.
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
