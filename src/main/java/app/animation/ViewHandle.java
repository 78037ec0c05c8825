package app.animation;

/**
 * The window a view is attached to, as {@link ViewUtils#getHandle} hands it out; two handles are
 * equal when their views share a window.
 */
interface ViewHandle {
}
