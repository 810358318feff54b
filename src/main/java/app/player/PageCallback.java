package app.player;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Page lifecycle. onNavigate takes optional extras, and onShow and onHide mark visibility changes.
 */
public interface PageCallback {

    /**
     * Called when this page is navigated to.
     * @param extras The extra parameters, may be null
     */
    void onNavigate(@Nullable Map<String, Object> extras);

    /**
     * Called when this page is show
     */
    void onShow();

    /**
     * Called when this page hide
     */
    void onHide();
}
