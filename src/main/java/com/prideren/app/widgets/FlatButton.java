/*
 * A text button with no drawable background that draws a translucent circle behind its text while
 * pressed. Touch events drive the circle through four modes. A press starts a radius pulsing
 * between three eighths of the longer side and 10 px more. Releasing inside the view grows the
 * circle to twice its radius while fading it out, then resets it, whereas moving outside or
 * cancelling drops it at once. ObjectAnimators change the radius and alpha through setRadius and
 * setBgAlpha, and each change redraws. A disabled button swallows all touches and switches its
 * text colour.
 */
package com.prideren.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;

import com.prideren.app.R;
import com.prideren.app.utilities.ThemeUtils;


public class FlatButton extends AppCompatButton {

    /**
     * Mode values held in touchState. Only the pressed and animating modes draw the circle.
     */
    private final int modeDefault = 0;
    private final int modeDisabled = 1;
    protected final int modePressed = 2;
    protected final int modeAnimating = 3;
    protected RectF bounds;
    /**
     * currentColor is the text colour that setEnabled applies, and normalColor and disabledColor
     * are its two choices.
     */
    protected int disabledColor, pressedColor, normalColor, currentColor;
    protected float maxRadius, minRadius;
    protected ObjectAnimator radiusAnimator;
    protected AnimatorSet pressAnimator;
    protected int touchState = modeDefault;
    /**
     * radius is in pixels and alpha is on a 0 to 255 scale. alpha scales the circle's opacity in
     * onDraw.
     */
    protected float radius = 10, alpha = 255;
    protected int backgroundColor;
    protected int viewWidth, viewHeight;
    protected final int modeCount = 4;
    private PaintFlagsDrawFilter drawFilter;
    protected Paint backgroundPaint, pressPaint;

    public FlatButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        pressAnimator = new AnimatorSet();
        bounds = new RectF();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Removes the default button background so only the drawn circle and the text show.
        setBackgroundResource(0);

        // The normal colour defaults to the theme accent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
        // Each colour falls back to a theme or resource default when its XML attribute is missing.
        normalColor = a.getColor(R.styleable.Button_buttonNormalColor, ThemeUtils.getAccentColor(getContext()));
        disabledColor = a.getColor(R.styleable.Button_buttonDisabledColor, ThemeUtils.getColorCompat(context, R.color.utils_disabled_widget));
        backgroundColor = a.getColor(R.styleable.Button_buttonBackgroundColor, Color.TRANSPARENT);
        pressedColor = a.getColor(R.styleable.Button_buttonPressedColor, ThemeUtils.getColorCompat(context, R.color.utils_primary_2));

        a.recycle();

        // The text colour itself is only applied when setEnabled runs.
        currentColor = normalColor;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        pressPaint = new Paint();
        pressPaint.setAntiAlias(true);
        pressPaint.setColor(pressedColor);

        if (!isInEditMode()) {
            int flags = getPaintFlags();
            flags |= Paint.SUBPIXEL_TEXT_FLAG;
            setPaintFlags(flags);
            setTypeface(ThemeUtils.getRobotoMediumTypeface(context));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundResource(0);
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas.
        canvas.setDrawFilter(drawFilter);

        // The circle is drawn only in the pressed or animating state, and before super.onDraw so
        // the text stays on top. Alpha 20 of 255 is about 8% opacity, fading with alpha on release.
        if (touchState != modeDefault && touchState != modeDisabled) {
            pressPaint.setAlpha((int) (20 * alpha / 255));
            // The centre uses integer halves of the size stored in onLayout.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, pressPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();

        if (getWidth() > getHeight()) {
            // The arithmetic is done in integers before the float store. A 200 px wide button
            // gives 600 / 8 = 75, and a 301 px one gives 112 rather than 112.875.
            minRadius = viewWidth * 3 / 8;
        } else {
            minRadius = viewHeight * 3 / 8;
        }

        // The pulse swings 10 px beyond the minimum radius.
        maxRadius = minRadius + 10;

        // bounds spans the whole view in local coordinates.
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = viewWidth;
        bounds.bottom = viewHeight;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the view keeps no background and the colour only goes into
        // backgroundPaint.
        backgroundColor = color;
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Returning true consumes the event without passing it on, so a disabled button never
        // reaches its click handling.
        if (!isEnabled()) {
            return true;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press ends the last release animation first, so its end does not reset
                // this press.
                pressAnimator.cancel();
                touchState = modePressed;
                // ObjectAnimator finds setRadius by the property name. The pulse takes 1000 ms
                // each way and reverses until it is cancelled.
                radiusAnimator = ObjectAnimator.ofFloat(this, "radius", minRadius, maxRadius).setDuration(1000);
                radiusAnimator.setRepeatMode(ValueAnimator.REVERSE);
                radiusAnimator.setRepeatCount(Integer.MAX_VALUE);
                radiusAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
                // After a move out of bounds or a cancel, the state is no longer pressed. The
                // release is then consumed here without reaching super, so no click fires.
                if (touchState != modePressed) {
                    return true;
                }
                radiusAnimator.cancel();
                // Doubles the current radius over 500 ms while fading, in a set of its own.
                pressAnimator = new AnimatorSet();
                // With a single target value, bgAlpha starts from getBgAlpha, the current alpha,
                // and falls to 0.
                pressAnimator.playTogether(ObjectAnimator.ofFloat(this, "radius", radius, radius * 2),
                        ObjectAnimator.ofFloat(this, "bgAlpha", 0f));
                pressAnimator.setDuration(500);
                pressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // A button disabled during the animation keeps its disabled mode.
                        if (touchState != modeDisabled) {
                            touchState = modeDefault;
                        }
                        // Restoring full alpha and zero radius readies the circle for the next
                        // press.
                        alpha = 255;
                        setRadius(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                pressAnimator.start();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops the pulse and hides the circle immediately, with no
                // release animation.
                touchState = modeDefault;
                radiusAnimator.cancel();
                setRadius(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                // Edges count as inside. Any point outside the view ends the press, and the later
                // release is then ignored.
                if (x >= 0 && x <= viewWidth && y <= viewHeight && y >= 0) {
                    //Do nothing
                } else {
                    touchState = modeDefault;
                    radiusAnimator.cancel();
                    setRadius(0);
                }

                break;
        }

        // Every event that does not return early reaches the normal button handling, including
        // click detection.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            touchState = modeDefault;
            currentColor = normalColor;
        } else {
            // Disabled mode stops the circle from drawing and stops the finished release animation
            // from resetting the state.
            touchState = modeDisabled;
            currentColor = disabledColor;
        }
        setTextColor(currentColor);
        invalidate();
    }

    @Keep
    @SuppressWarnings("unused")
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Keep
    @SuppressWarnings("unused")
    public void setBgAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Keep
    @SuppressWarnings("unused")
    public float getBgAlpha() {
        return alpha;
    }
}
