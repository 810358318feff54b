/*
 * Callback that receives a selected image bean, which may be null.
 */
package com.bilibili.ad.adview.widget;

import com.bilibili.adcommon.basic.model.ImageBean;

import org.jetbrains.annotations.Nullable;

public interface ImageCallback {
    void onImageSelected(@Nullable ImageBean image);
}
