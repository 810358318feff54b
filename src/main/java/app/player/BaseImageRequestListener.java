/*
 * Turns Fresco's ControllerListener into a base class whose callbacks do nothing by default. The
 * exception is a failed load, which is reported as an image-load error through ImageLoadReporter,
 * using the SentinelClient each subclass supplies through getSentinel. Untyped image callbacks are
 * cast to CloseableImage and passed to typed hooks that subclasses can override.
 */
package app.player;

import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BaseImageRequestListener implements SentinelProvider, ControllerListener {

    @Override
    public void onSubmit(String s, Object o) {

    }

    public void onFinalImageLoaded(String s, CloseableImage loadedImage, Animatable animatable) {

    }

    public void onIntermediateImageSet(String s, CloseableImage loadedImage) {

    }

    @Override
    public void onIntermediateImageFailed(String s, Throwable throwable) {

    }

    @Override
    public void onFailure(String s, Throwable throwable) {
        // The URL is not known here, so an empty URL and code -1 are sent. A missing throwable or
        // message is reported as no reason.
        if (throwable != null && throwable.getMessage() != null) {
            reportLoadError("", -1, throwable.getMessage());
        } else {
            reportLoadError("", -1, "no reason");
        }
    }

    @Override
    public void onRelease(String s) {

    }

    /**
     * The image object must be a CloseableImage, or the cast throws ClassCastException.
     */
    @Override
    public void onFinalImageSet(String s, Object o, Animatable animatable) {
        onFinalImageLoaded(s, (CloseableImage) o, animatable);
    }

    @Override
    public void onIntermediateImageSet(String s, Object o) {
        onIntermediateImageSet(s, (CloseableImage) o);
    }

    public void reportLoadError(@NonNull String url, @NonNull Integer errorCode, @NonNull String reason) {
        ImageLoadReporter.reportImageLoadError(getSentinel(), url, errorCode, reason);
    }
}
