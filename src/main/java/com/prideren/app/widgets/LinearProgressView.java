/*
 * Draws a horizontal bar made of a rounded track and two rounded fill layers, primary and
 * secondary, whose widths come from progress relative to max. The constructor reads styled
 * attributes and inflates a layout holding the track and both fills, or in the layout editor shows
 * only a grey label with the class name. Nothing is drawn in onDraw: updateViews rebuilds the
 * track drawable, padding, start alignment and both fill widths through layout params, and it runs
 * on every invalidate and size change. The fill widths depend on viewWidth, which onSizeChanged
 * sets. SavedState carries the configuration across recreation.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prideren.app.R;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.ThemeUtils;


public class LinearProgressView extends LinearLayout {
    /**
     * Track view whose padding insets both fill layers; it is found by id in the inflated layout.
     */
    private LinearLayout layoutBackground;
    private LinearLayout progressLayout;
    private LinearLayout secondaryProgressLayout;

    /**
     * Both values are in pixels; both feed the corner radius, and padding also shrinks the width
     * the fills can use.
     */
    private int barHeight;
    private int padding;

    private int backgroundColor;
    private int progressColor;
    private int secondaryProgressColor;

    /**
     * Progress values share the units of max, and setProgress and setMax keep progress within
     * 0..max.
     */
    private float max;
    private float progress;
    private float secondaryProgress;

    /**
     * Width in pixels from the last onSizeChanged, and 0 before the first one.
     */
    private int viewWidth;

    /**
     * Layout inflated by init; an override must still provide ids layout_background,
     * layout_progress and layout_secondary_progress, with both fills inside a RelativeLayout
     * because alignToStart casts their params.
     */
    public int getLayoutResId(){
        return R.layout.widget_linear_progress;
    }

    public LinearProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor init is skipped, so the view fields stay null and only the
        // placeholder label is shown.
        if(isInEditMode()) {
            initEditModePreview(context);
        } else {
            init(context, attrs);
        }
    }

    private void updateBackground() {
        GradientDrawable drawable = createDrawable(backgroundColor);
        // Integer division on padding: a 30 px bar with 10 px padding gives a radius of 30 - 5 =
        // 25, and 5 px padding gives 30 - 2 = 28.
        float radius = barHeight - padding/2;
        drawable.setCornerRadii(new float[] {radius,radius,radius,radius,radius,radius,radius,radius});
        layoutBackground.setBackground(drawable);
    }

    private void applyPadding() {
        layoutBackground.setPadding(padding,padding,padding,padding);
    }

    private void updateProgressLayout() {
        setProgressLayout(progressLayout,max,progress,viewWidth,barHeight,padding,progressColor);
    }

    private void alignProgressLayouts() {
        alignToStart(progressLayout);
        alignToStart(secondaryProgressLayout);
    }

    private void updateSecondaryProgressLayout() {
        setProgressLayout(secondaryProgressLayout,max,secondaryProgress,viewWidth,barHeight,padding,secondaryProgressColor);
    }

    private void initEditModePreview(Context context) {
        setGravity(Gravity.CENTER);
        TextView preview = new TextView(context);
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preview.setGravity(Gravity.CENTER);

        preview.setText(getClass().getSimpleName());
        preview.setTextColor(Color.WHITE);
        preview.setBackgroundColor(Color.GRAY);

        addView(preview);
    }

    /**
     * Dropping every horizontal parent rule first stops a left/start rule from sitting alongside a
     * right/end rule the layout may have set.
     */
    private void clearRules(RelativeLayout.LayoutParams params) {
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
    }

    private void alignToStart(LinearLayout layout) {
        // The cast throws ClassCastException unless the fill's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        clearRules(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Setting the params back makes the view request a new layout, so the changed rules take
        // effect.
        layout.setLayoutParams(layoutParams);
    }

    protected GradientDrawable createDrawable(int color)
    {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        return shape;
    }

    /**
     * The track is styled first, then padding and alignment, then the fill widths, which read
     * padding and viewWidth.
     */
    protected void updateViews(){
        updateBackground();
        applyPadding();
        alignProgressLayouts();
        updateProgressLayout();
        updateSecondaryProgressLayout();
    }

    protected void setProgressLayout(LinearLayout layout,float max, float progress, float viewWidth, int height, int padding, int color) {
        GradientDrawable shape =  createDrawable(color);
        float radius = height - padding/2;
        shape.setCornerRadii(new float[] {radius,radius,radius,radius,radius,radius,radius,radius});
        layout.setBackground(shape);

        ViewGroup.LayoutParams progressParams = layout.getLayoutParams();
        // Float division of the usable width by max/progress: with viewWidth 400, padding 10, max
        // 100 and progress 25, the width is 380 / 4 = 95 px. Progress 0 makes max/progress
        // infinite, so the width becomes 0.
        progressParams.width = (int) ((viewWidth - padding * 2) / (max/progress));
        layout.setLayoutParams(progressParams);
    }

    /**
     * Every invalidate, whether from the framework or a caller, also rebuilds the drawables and
     * layout params.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        updateViews();
    }

    public void setMax(float max) {
        // A negative max is ignored and the old max is kept; progress is then clamped to whichever
        // max results.
        if(max >= 0) {
            this.max = max;
        }

        if(progress > this.max) {
            progress = this.max;
        }

        updateProgressLayout();
        updateSecondaryProgressLayout();
    }

    public void setProgress(float progress) {
        // Clamped to 0..max: with max 100, -5 becomes 0 and 120 becomes 100.
        if(progress < 0) {
            this.progress = 0;
        } else if(progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        updateProgressLayout();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other type, such as a plain superclass state, goes straight to the
        // superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The restored values reach the views only when updateViews or a progress setter next
        // runs.
        this.barHeight = ss.barHeight;
        this.padding = ss.padding;

        this.backgroundColor = ss.backgroundColor;
        this.progressColor = ss.progressColor;
        this.secondaryProgressColor = ss.secondaryProgressColor;

        this.max = ss.max;
        this.progress = ss.progress;
        this.secondaryProgress = ss.secondaryProgress;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.barHeight = barHeight;
        ss.padding = padding;

        ss.backgroundColor = backgroundColor;
        ss.progressColor = progressColor;
        ss.secondaryProgressColor = secondaryProgressColor;

        ss.max = max;
        ss.progress = progress;
        ss.secondaryProgress = secondaryProgress;

        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!isInEditMode()) {
            // The width is stored before updateViews because both fill widths are computed from
            // it.
            this.viewWidth = w;
            updateViews();

            // Both fill widths are applied again 5 ms later, outside this size-change callback,
            // using the same stored values.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgressLayout();
                    updateSecondaryProgressLayout();
                }
            },5);
        }
    }

    public void init(Context context, AttributeSet attrs) {
        readAttributes(context,attrs);

        // Existing children are cleared first, so calling init again does not inflate a second
        // copy of the layout.
        removeAllViews();
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        layoutBackground = findViewById(R.id.layout_background);
        progressLayout = findViewById(R.id.layout_progress);
        secondaryProgressLayout = findViewById(R.id.layout_secondary_progress);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        // Defaults: a 30 dp bar, no padding, a transparent track,
        // accent-coloured layers, max 100, progress 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DroidProgressView);
        barHeight = (int) a.getDimension(R.styleable.DroidProgressView_dpvBarHeight, DisplayUtils.dpToPx(30.0f, getResources()));
        padding = (int) a.getDimension(R.styleable.DroidProgressView_dpvPadding, DisplayUtils.dpToPx(0, getResources()));

        backgroundColor = a.getColor(R.styleable.DroidProgressView_dpvBackgroundColor, ContextCompat.getColor(getContext(), R.color.transparent));
        progressColor = a.getColor(R.styleable.DroidProgressView_dpvProgressColor,  ThemeUtils.getAccentColor(getContext()));
        secondaryProgressColor = a.getColor(R.styleable.DroidProgressView_dpvSecondaryProgressColor,ThemeUtils.getAccentColor(getContext()));
        a.recycle();

        // A second TypedArray over the same attributes reads the three float values.
        a = context.obtainStyledAttributes(attrs, R.styleable.DroidProgressView);
        max = a.getFloat(R.styleable.DroidProgressView_dpvMax, 100.0f);
        progress = a.getFloat(R.styleable.DroidProgressView_dpvProgress, 0.0f);
        secondaryProgress = a.getFloat(R.styleable.DroidProgressView_dpvSecondaryProgress, 0.0f);
        a.recycle();
    }

    /**
     * Parcel snapshot of the nine configurable fields. The Parcel constructor must read them in
     * the order writeToParcel writes them: three floats, then five ints.
     */
    private static class SavedState extends BaseSavedState {
        float max;
        float progress;
        float secondaryProgress;

        int barHeight;
        int padding;

        int backgroundColor;
        int progressColor;
        int secondaryProgressColor;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            max = in.readFloat();
            progress = in.readFloat();
            secondaryProgress = in.readFloat();

            barHeight = in.readInt();
            padding = in.readInt();

            backgroundColor = in.readInt();
            progressColor = in.readInt();
            secondaryProgressColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeFloat(max);
            out.writeFloat(progress);
            out.writeFloat(secondaryProgress);

            out.writeInt(barHeight);
            out.writeInt(padding);

            out.writeInt(backgroundColor);
            out.writeInt(progressColor);
            out.writeInt(secondaryProgressColor);
        }

        /**
         * The framework uses this creator to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
