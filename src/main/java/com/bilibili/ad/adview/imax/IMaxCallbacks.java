/*
 * Declares the callback that image pages use to pass tag clicks and download urls.
 */
package com.bilibili.ad.adview.imax;

import com.bilibili.ad.adview.imax.model.IMaxTag;

public interface IMaxCallbacks {
    interface ImaxCallback {
        void onTagClick(IMaxTag tag);
        void downloadApp(String url);
    }
}
