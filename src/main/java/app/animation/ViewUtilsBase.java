package app.animation;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View operations done with the public API of older levels. Transition alpha is emulated on top of
 * the view's own alpha, which {@link #prepare} saves first.
 */
class ViewUtilsBase {
    private final Map<View, Float> savedAlpha = new WeakHashMap<>();
    private final float[] matrixValues = new float[9];

    /**
     * Saves the view's own alpha, which transition alpha then scales.
     */
    void prepare(View view) {
        if (!savedAlpha.containsKey(view)) {
            savedAlpha.put(view, view.getAlpha());
        }
    }

    void setTransitionAlpha(View view, float alpha) {
        Float saved = savedAlpha.get(view);
        view.setAlpha(saved != null ? saved * alpha : alpha);
    }

    float getTransitionAlpha(View view) {
        Float saved = savedAlpha.get(view);
        return saved != null && saved != 0f ? view.getAlpha() / saved : view.getAlpha();
    }

    /**
     * Drops what {@link #prepare} saved and resets the animation matrix.
     */
    void clearLayoutTransform(View view) {
        savedAlpha.remove(view);
        setAnimationMatrix(view, null);
    }

    void setTransitionVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    /**
     * Applies the matrix through the view's translation, rotation and scale; null or identity
     * resets them.
     */
    void setAnimationMatrix(View view, Matrix matrix) {
        if (matrix == null || matrix.isIdentity()) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
            return;
        }
        float[] values = matrixValues;
        matrix.getValues(values);
        float sin = values[Matrix.MSKEW_Y];
        float cos = (float) Math.sqrt(1 - sin * sin) * (values[Matrix.MSCALE_X] < 0 ? -1 : 1);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationX(values[Matrix.MTRANS_X]);
        view.setTranslationY(values[Matrix.MTRANS_Y]);
        view.setRotation((float) Math.toDegrees(Math.atan2(sin, cos)));
        view.setScaleX(values[Matrix.MSCALE_X] / cos);
        view.setScaleY(values[Matrix.MSCALE_Y] / cos);
    }

    /**
     * Turns a matrix in window coordinates into one in the view's local coordinates.
     */
    void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            transformMatrixToLocal(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            Matrix inverted = new Matrix();
            if (viewMatrix.invert(inverted)) {
                matrix.postConcat(inverted);
            }
        }
    }
}
