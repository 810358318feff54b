package app.player;

import android.support.annotation.Nullable;

/**
 * This page provider can provide a page.
 */
public interface PageProvider {

    /**
     * @return The {@link PageCallback} of this page, may be null.
     */
    @Nullable
    PageCallback getPageCallback();
}
