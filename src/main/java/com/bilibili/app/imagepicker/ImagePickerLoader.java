package com.bilibili.app.imagepicker;

import android.content.Context;

/**
 * The pickers' image loader, registered in MediaLoaderHolder: it keeps the application's context, not
 * the picker screen that made it.
 */
public class ImagePickerLoader {
    private final Context context;

    public ImagePickerLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
