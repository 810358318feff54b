/*
 * Callback that receives a bitmap once it has been loaded.
 */
package com.bilibili.playset.editor;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
