/*
 * Declares three callbacks for one image load: the URL once it is known, the resulting Fresco
 * CloseableImage, or the cause of failure, and every argument may be null.
 */
package com.bilibili.app.lib.imageloaderx;

import android.support.annotation.Nullable;

import com.facebook.imagepipeline.image.CloseableImage;

public interface ImageLoadListener {
    public void onUrlReady(@Nullable final String url);
    public void onResourceReady(@Nullable final CloseableImage result);
    public void onLoadFailed(@Nullable final Throwable t);
}
