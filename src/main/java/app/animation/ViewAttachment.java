package app.animation;

/**
 * A view's overlay, as {@link ViewUtils#getAttachment} hands it out.
 */
interface ViewAttachment {
}
