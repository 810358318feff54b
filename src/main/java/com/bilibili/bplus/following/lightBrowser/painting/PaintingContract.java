/*
 * Declares the page and view contracts for a painting page of the light browser on top of the
 * general browser contracts. The view side adds card binding, origin-image display, loading, retry
 * and drag control.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;

public class PaintingContract {
    public interface PaintingListener extends BrowserContracts.BrowserPageContract {

    }

    public interface PaintingView2 extends BrowserContracts.BrowserViewContract {
        String bindCardData();
        void showOrigin();
        void hideOrigin();
        void setOriginVisible(boolean visible);
        void setLoading(boolean loading);
        void retryLoad();
        boolean isOriginLoaded();

        void setDragEnabled(boolean enabled);
    }
}
