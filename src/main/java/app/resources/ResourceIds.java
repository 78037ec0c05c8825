/*
 * Compile-time int constants named after browser-actions context menu sizes.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int browser_actions_context_menu_max_width=2131165266;
    public static final int browser_actions_context_menu_min_padding=2131165267;
}
