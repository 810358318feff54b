/*
 * Callbacks for one image load: start, success with the decoded bitmap, or failure with a message.
 */
package com.bilibili.lib.image;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadStarted(String uri, View view);
    void onLoadCompleted(String uri, View view, Bitmap bitmap);
    void onLoadFailed(String uri, View view, String err);
}
