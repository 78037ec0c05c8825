/*
 * Identifies a view's window by its WindowId, read once at construction, so handles made from
 * views in one window compare equal and hash alike.
 */
package app.animation;

import android.view.View;
import android.view.WindowId;

import java.util.Objects;

class ViewHandleImpl implements ViewHandle {
    private final WindowId windowId;

    ViewHandleImpl(View view) {
        windowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object other) {
        // Objects.equals also treats two null window ids as equal.
        return other instanceof ViewHandleImpl && Objects.equals(((ViewHandleImpl) other).windowId, windowId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(windowId);
    }
}
