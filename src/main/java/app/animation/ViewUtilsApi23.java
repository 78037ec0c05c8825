package app.animation;

/**
 * API 23 to 28: no view operation used here is public yet, so it behaves as {@link ViewUtilsApi22}.
 */
class ViewUtilsApi23 extends ViewUtilsApi22 {
}
