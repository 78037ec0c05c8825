/*
 * Wraps the overlay of the view it is built with, read once at construction.
 */
package app.animation;

import android.view.View;
import android.view.ViewOverlay;

class ViewAttachmentImpl implements ViewAttachment {
    private final ViewOverlay overlay;

    ViewAttachmentImpl(View view) {
        overlay = view.getOverlay();
    }
}
