/*
 * Filled button built on FlatButton that paints a rounded-rectangle background, with a separate
 * colour when disabled, and draws a faint circle over it while pressed or animating. Both
 * constructors run initRaisedButtonAttributes once FlatButton is built, so its inherited colour
 * fields and paints end up holding this class's defaults or attribute values. onDraw paints the
 * background, then hands over to FlatButton's drawing.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prideren.app.R;
import com.prideren.app.utilities.ThemeUtils;


public class RaisedButton extends FlatButton {
    private int disabledBackgroundColor;
    private int cornerRadius;

    public RaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRaisedButtonAttributes(context, attrs);
    }

    /**
     * Replaces the colours held by the inherited fields after the superclass constructor with
     * values from R.styleable.Button. With null attrs, every default applies. The default
     * corner radius of 4 is in raw pixels, not dp.
     */
    protected void initRaisedButtonAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
        normalColor = a.getColor(R.styleable.Button_buttonNormalColor, ThemeUtils.getPrimaryTextColorDark(getContext()));
        disabledColor = a.getColor(R.styleable.Button_buttonDisabledColor, ThemeUtils.getColorCompat(context, R.color.utils_primary_text_dark));
        backgroundColor = a.getColor(R.styleable.Button_buttonBackgroundColor,ThemeUtils.getAccentColor(context));
        pressedColor = a.getColor(R.styleable.Button_buttonPressedColor, ThemeUtils.getColorCompat(context, R.color.colorPrimary));
        disabledBackgroundColor = a.getColor(R.styleable.Button_buttonDisabledBackgroundColor, ThemeUtils.getColorCompat(context, R.color.utils_disabled_widget));
        cornerRadius = (int) a.getDimension(R.styleable.Button_buttonCornerRadius, 4);
        a.recycle();

        // The text colour starts as normal and drops to the disabled colour if the view is already
        // disabled when built.
        currentColor = normalColor;
        backgroundPaint.setColor(backgroundColor);
        pressPaint.setColor(pressedColor);

        if(!isEnabled()) {
            currentColor = disabledColor;
        }
    }

    public RaisedButton setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Redraws with the new radius; returning this allows setters to be chained.
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background colour is chosen on every draw, so enabling or disabling needs only a
        // redraw to show.
        if(isEnabled()) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(disabledBackgroundColor);
        }

        switch (touchState) {
            // The pressed mode draws the background at the current alpha, then a faint circle of the
            // given radius over it. The animating mode draws the same circle over a fully opaque background.
            case modePressed: {
                backgroundPaint.setAlpha((int) alpha);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
                // An alpha of 20 out of 255 gives the circle about 8% opacity.
                pressPaint.setAlpha(20);

                canvas.drawCircle(viewWidth/2, viewHeight/2, radius, pressPaint);
                break;
            }
            case modeAnimating: {
                backgroundPaint.setAlpha(255);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
                pressPaint.setAlpha(20);
                canvas.drawCircle(viewWidth/2, viewHeight/2, radius, pressPaint);
                break;
            }
            default: {
                backgroundPaint.setAlpha((int) alpha);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
                break;
            }
        }

        // FlatButton's drawing runs last, so it lands on top of the background and circle.
        super.onDraw(canvas);
    }

    public RaisedButton(Context context) {
        super(context);
        // Null attrs means every default in initRaisedButtonAttributes applies.
        initRaisedButtonAttributes(context, null);
    }
}
