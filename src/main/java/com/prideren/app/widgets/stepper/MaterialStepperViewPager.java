/*
 * ViewPager whose swipe paging can be turned off with setSwipeEnabled; swiping is on by default.
 */
package com.prideren.app.widgets.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MaterialStepperViewPager extends ViewPager
{

    private boolean swipeEnabled = true;

    public MaterialStepperViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean b)
    {
        this.swipeEnabled = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When disabled, the pager neither intercepts its children's touches nor consumes its own,
        // so drags never turn pages.
        if (this.swipeEnabled)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.swipeEnabled)
            return super.onTouchEvent(event);
        return false;
    }
}
