package app.animation;

/**
 * API 22: no view operation used here is public yet, so it behaves as {@link ViewUtilsLegacy}.
 */
class ViewUtilsApi22 extends ViewUtilsLegacy {
}
