package com.bilibili.app.imagepicker;

import android.content.Context;

/** The image picker's media loader, bound to the application. */
public class ImagePickerLoader {
    private final Context context;

    public ImagePickerLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
