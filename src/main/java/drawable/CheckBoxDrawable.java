package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.ThemeUtils;

/**
 * The box of widgets.CheckBox: an outlined box when unchecked, a box filled with the accent
 * colour and a white tick when checked. A colour filter (the CheckBox's disabled tint) applies to
 * the box only, so a disabled box still shows whether it is checked.
 */
public class CheckBoxDrawable extends Drawable {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();
    private final Path tickPath = new Path();

    private final int size, boxSize, strokeWidth, cornerRadius;
    private final int checkedColor, uncheckedColor;

    private boolean checked;
    private boolean editMode;
    private boolean invalidationEnabled = true;

    private CheckBoxDrawable(CheckBoxDrawableBuilder builder) {
        size = builder.size;
        boxSize = builder.boxSize;
        strokeWidth = builder.strokeWidth;
        cornerRadius = builder.cornerRadius;
        checkedColor = builder.checkedColor;
        uncheckedColor = builder.uncheckedColor;

        boxPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);
    }

    /**
     * In edit mode (the layout editor) the drawable asks for no redraws; the editor draws it
     * whole.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * While disabled, a state change updates what is drawn without asking the view to redraw
     * (the CheckBox turns it off while it attaches the drawable).
     */
    public void setInvalidationEnabled(boolean enabled) {
        this.invalidationEnabled = enabled;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean newChecked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                newChecked = true;
                break;
            }
        }
        if (newChecked == checked) {
            return false;
        }
        checked = newChecked;
        if (invalidationEnabled && !editMode) {
            invalidateSelf();
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = boxSize / 2f;
        boxRect.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);

        if (checked) {
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(checkedColor);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, boxPaint);

            tickPath.reset();
            tickPath.moveTo(boxRect.left + boxSize * 0.22f, boxRect.top + boxSize * 0.52f);
            tickPath.lineTo(boxRect.left + boxSize * 0.42f, boxRect.top + boxSize * 0.72f);
            tickPath.lineTo(boxRect.left + boxSize * 0.78f, boxRect.top + boxSize * 0.32f);
            canvas.drawPath(tickPath, tickPaint);
        } else {
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(uncheckedColor);
            boxRect.inset(strokeWidth / 2f, strokeWidth / 2f);
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, boxPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        boxPaint.setAlpha(alpha);
        tickPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        boxPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Builds the drawable with the theme's accent colour for the checked box and the icon colour
     * for the empty one, sized as a Material check box (an 18 dp box in 24 dp).
     */
    public static class CheckBoxDrawableBuilder {

        private final int size, boxSize, strokeWidth, cornerRadius;
        private final int checkedColor, uncheckedColor;

        public CheckBoxDrawableBuilder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            size = DisplayUtils.dpToPx(24.0f, context.getResources());
            boxSize = DisplayUtils.dpToPx(18.0f, context.getResources());
            strokeWidth = DisplayUtils.dpToPx(2.0f, context.getResources());
            cornerRadius = DisplayUtils.dpToPx(2.0f, context.getResources());
            checkedColor = ThemeUtils.getAccentColor(context);
            uncheckedColor = ThemeUtils.getIconColor(context);
        }

        public CheckBoxDrawable build() {
            return new CheckBoxDrawable(this);
        }
    }
}
