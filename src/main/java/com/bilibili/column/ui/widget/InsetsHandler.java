package com.bilibili.column.ui.widget;

/**
 * Interface implemented by views that wish to explicitly handle inset change events.
 *
 * @see WindowInsetsHelper
 */
public interface InsetsHandler {

    /**
     * insets is a WindowInsets passed as Object; translucentTop is true when the top system inset
     * is above 0.
     */
    void onInsetsChanged(Object insets, boolean translucentTop);
}
