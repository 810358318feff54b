/*
 * No-op ImageLoadingListener; subclasses override only the callbacks they need, and the rest do
 * nothing.
 */
package com.bilibili.lib.image;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadStarted(String requestId, View view) {

    }

    @Override
    public void onLoadFailed(String requestId, View view, String failReason) {

    }

    @Override
    public void onLoadCompleted(String requestId, View view, Bitmap bitmap) {

    }
}
