package app.player;

import android.support.annotation.Nullable;

import com.bilibili.app.imagepicker.ImagePickerLoader;

/** Holds the loader that the image picker shows its media with, installed once by the first picker user. */
public final class MediaLoaderHolder {
    private static final MediaLoaderHolder INSTANCE = new MediaLoaderHolder();

    @Nullable
    private ImagePickerLoader loader;

    private MediaLoaderHolder() {
    }

    public static MediaLoaderHolder getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ImagePickerLoader getLoader() {
        return loader;
    }

    public void setLoader(@Nullable ImagePickerLoader loader) {
        this.loader = loader;
    }
}
