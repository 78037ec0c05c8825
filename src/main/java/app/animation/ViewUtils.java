/*
 * Static facade that forwards view transition operations (transition alpha, transition visibility,
 * frame bounds, animation matrix, matrix-to-local mapping and layout transform reset) to one
 * delegate chosen by API level when the class loads. It also exposes two animatable Property
 * objects: TRANSITION_ALPHA routes reads and writes through the same delegate, while CLIP_BOUNDS
 * goes through ViewCompat. getAttachment and getHandle do not use the delegate; they build a new
 * wrapper object on each call.
 */
package app.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

abstract class ViewUtils {
    /**
     * Assigned exactly once in the static initializer, before any static method can run, so every
     * forwarding method below can use it without a null check.
     */
    private static ViewUtilsBase impl;
    static final Property TRANSITION_ALPHA;
    static final Property CLIP_BOUNDS;
    static {
        // Picks the implementation for the running API level.
        int sdk = Build.VERSION.SDK_INT;
        // Thresholds are tested from highest to lowest, so each device gets the newest matching
        // delegate; for example SDK 28 fails the 29 test and gets ViewUtilsApi23, and SDK 21 falls
        // through to ViewUtilsLegacy.
        if (sdk >= 29) {
            impl = new ViewUtilsApi29();
        } else if (sdk >= 23) {
            impl = new ViewUtilsApi23();
        } else if (sdk >= 22) {
            impl = new ViewUtilsApi22();
        } else {
            impl = new ViewUtilsLegacy();
        }

        // get and set cast their arguments to View and Float, so a non-View target or a value of
        // another type throws ClassCastException, and a null value throws NullPointerException
        // when it is unboxed with floatValue.
        TRANSITION_ALPHA = new Property(Float.class, "translationAlpha") {
            public Float getTransitionAlpha(View view) {
                return ViewUtils.getTransitionAlpha(view);
            }

            public void setTransitionAlpha(View view, Float f) {
                ViewUtils.setTransitionAlpha(view, f.floatValue());
            }

            @Override
            public Object get(Object object) {
                return getTransitionAlpha((View) object);
            }

            @Override
            public void set(Object object, Object value) {
                setTransitionAlpha((View) object, (Float) value);
            }
        };
        // Property values are Rect objects passed straight to ViewCompat, so an animator driving
        // this property supplies and receives whole Rects rather than separate coordinates.
        CLIP_BOUNDS = new Property(Rect.class, "clipBounds") {
            public Rect getClipBounds(View view) {
                return ViewCompat.getClipBounds(view);
            }

            public void setClipBounds(View view, Rect rect) {
                ViewCompat.setClipBounds(view, rect);
            }

            @Override
            public Object get(Object object) {
                return getClipBounds((View) object);
            }

            @Override
            public void set(Object object, Object value) {
                setClipBounds((View) object, (Rect) value);
            }
        };
    }

    static void prepare(View view) {
        impl.prepare(view);
    }

    /**
     * Returns a new wrapper on every call, so two calls for the same view give two distinct
     * objects.
     */
    static ViewAttachment getAttachment(View view) {
        return new ViewAttachmentImpl(view);
    }

    static float getTransitionAlpha(View view) {
        return impl.getTransitionAlpha(view);
    }

    static ViewHandle getHandle(View view) {
        return new ViewHandleImpl(view);
    }

    static void clearLayoutTransform(View view) {
        impl.clearLayoutTransform(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        impl.setTransitionAlpha(view, alpha);
    }

    static void setTransitionVisibility(View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }

    static void setAnimationMatrix(View view, Matrix matrix) {
        impl.setAnimationMatrix(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }
}
