package app.animation;

/**
 * Below API 22: everything goes through the public API of {@link ViewUtilsBase}.
 */
class ViewUtilsLegacy extends ViewUtilsBase {
}
