package com.bilibili.lib.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An ImageLoadingListener whose callbacks a subclass overrides under the names onLoadingStarted,
 * onLoadingComplete and onLoadingFailed; each does nothing here.
 */
public class ImageLoadingListenerAdapter implements ImageLoadingListener {

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onLoadingFailed(String imageUri, View view, String failReason) {
    }

    @Override
    public void onLoadStarted(String uri, View view) {
        onLoadingStarted(uri, view);
    }

    @Override
    public void onLoadCompleted(String uri, View view, Bitmap bitmap) {
        onLoadingComplete(uri, view, bitmap);
    }

    @Override
    public void onLoadFailed(String uri, View view, String err) {
        onLoadingFailed(uri, view, err);
    }
}
