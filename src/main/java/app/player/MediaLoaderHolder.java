package app.player;

import com.bilibili.app.imagepicker.ImagePickerLoader;

/**
 * The image loader that the app's pickers registered (one for the whole app); a picker installs its
 * own only while none is set.
 */
public final class MediaLoaderHolder {
    private static final MediaLoaderHolder INSTANCE = new MediaLoaderHolder();
    private ImagePickerLoader loader;

    private MediaLoaderHolder() {
    }

    public static MediaLoaderHolder getInstance() {
        return INSTANCE;
    }

    public ImagePickerLoader getLoader() {
        return loader;
    }

    public void setLoader(ImagePickerLoader loader) {
        this.loader = loader;
    }
}
