/*
 * Wraps an image URL as a Fresco-backed span whose request is sent to Fresco's small image disk
 * cache instead of the default one. The URL and fallback drawable pass straight to the parent
 * span.
 */
package com.bilibili.app.comm.comment2.widget;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bilibili.lib.ui.FrescoImageSpan;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CacheImageDrawable extends FrescoImageSpan {
    public CacheImageDrawable(String imageUrl, Drawable failDrawable) {
        super(imageUrl, failDrawable);
    }

    @Override
    protected ImageRequest buildImageRequest() {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(getImageUrl())).setCacheChoice(ImageRequest.CacheChoice.SMALL).build();
    }
}
