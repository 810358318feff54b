/*
 * Gives the app one process-wide image loader plus a set of loading calls whose behaviour lies in
 * a subclass. getInstance lazily builds a FrescoImageLoader with double-checked locking over a
 * volatile field, so concurrent first calls create one instance. The static helpers forward
 * straight to FrescoImageLoader's static methods and need no instance. Every instance method here
 * is an empty default or returns null. The alias methods at the end only forward to those, so
 * overriding a base method changes its aliases too.
 */
package com.bilibili.lib.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;


import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;

public abstract class ImageLoader {
    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock.
     */
    @Nullable
    private static volatile ImageLoader instance;

    public static final ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // replacing the instance another thread just created.
                if (instance == null) {
                    instance = new FrescoImageLoader();
                }
            }
        }
        return instance;
    }

    public static Drawable getDrawable(Context context, CloseableImage closeableImageBitmap){
        return FrescoImageLoader.toDrawable(context, closeableImageBitmap);
    }

    public static CloseableReference<CloseableImage> getCloseableReference(CloseableImage result){
        return FrescoImageLoader.toCloseableBitmap(result);
    }

    public static void display(String url, GenericDraweeView into, ResizeOptions options) {
        FrescoImageLoader.loadImage(url, into, options);
    }

    /**
     * Base no-op. Without an override, this and the load, placeholder and lifecycle calls below do
     * nothing.
     */
    public void loadImage(@Nullable String uri, ImageView into) {
    }

    public void loadImageWithRequest(@Nullable String uri, ImageView into, Postprocessor request) {
    }

    public void loadImageWithOptions(@Nullable String uri, ImageView into, ImageOptions options) {
    }

    public void loadImageWithListenerAndRequest(@Nullable String uri, ImageView into, ImageLoadingListener listener, Postprocessor request ) {
    }

    public void loadImageWithListener(@Nullable String uri, ImageView into, ImageLoadingListener listener) {
    }

    public void loadImageWithPlaceholder(@Nullable String uri, ImageView into, int resId) {
    }

    public void loadFile(@Nullable File file, GenericDraweeView into, ResizeOptions options) {
    }

    @Deprecated
    public void loadImageLegacy(Context context, @NonNull String path, final ImageLoadingListener listener) {
    }

    public void loadImageIntoView(ImageView desView, @Nullable String url, int placeholder) {
    }

    public void release() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void clear() {
    }

    public void setPlaceholderWithOptions(int placeholder, ImageView into, ImageOptions options) {
    }

    public void setPlaceholder(int placeholder, ImageView into) {
    }

    public void setErrorPlaceholder(int placeholder, ImageView into) {
    }

    public void setAspectRatio3(ImageView into, double aspectRatio) {
    }

    @Deprecated
    public void setFlag(Context context, Supplier<Boolean> flag) {
    }

    public void initWithConfig(Context context, @NonNull ImageConfig config) {
    }

    /**
     * The base returns null. Callers of getFileForUrl, getDiskCacheFile, getCachedFile,
     * getPipeline, getImagePipeline and resolveUrl must handle null unless a subclass supplies a
     * value.
     */
    public File getFileForUrl(String url) {
        return null;
    }

    @Nullable
    public File getCachedFile(String url) {
        return null;
    }

    @Nullable
    public ImagePipelineConfig getPipeline() {
        return null;
    }


    /** The forms that callers also use for the loads above. */
    public void displayImage(@Nullable String uri, ImageView into) {
        loadImage(uri, into);
    }

    /**
     * Forwards to loadImageWithListener, so the listener is called only if a subclass implements
     * that method.
     */
    public void displayImage(@Nullable String uri, ImageView into, ImageLoadingListener listener) {
        loadImageWithListener(uri, into, listener);
    }

    public void displayImage(@Nullable File file, GenericDraweeView into, ResizeOptions options) {
        loadFile(file, into, options);
    }

    /**
     * Both this and displayImage(String, ImageView) end in loadImage.
     */
    public void bindImage(@Nullable String uri, ImageView into) {
        loadImage(uri, into);
    }

    /**
     * A resource id here goes through setPlaceholder, not through a load.
     */
    public void displayImageResource(int res, ImageView into) {
        setPlaceholder(res, into);
    }

    public void placeholder(int res, ImageView into) {
        setPlaceholder(res, into);
    }

    /**
     * getDiskCacheFile and getImagePipeline return whatever getFileForUrl and getPipeline return.
     */
    public File getDiskCacheFile(String url) {
        return getFileForUrl(url);
    }

    @Nullable
    public ImagePipelineConfig getImagePipeline() {
        return getPipeline();
    }

    public String resolveUrl(String url){
        return null;
    }

}
