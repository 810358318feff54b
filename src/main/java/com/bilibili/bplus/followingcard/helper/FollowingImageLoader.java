/*
 * Loads images into Fresco SimpleDraweeView instances and always decodes a single static frame.
 * The source is either a remote URL rewritten to a sized variant or a local file path. Both
 * methods first set the placeholder, then build an ImageRequest and a controller that reuses the
 * view's current one. Only the remote path reports its outcome, through LoadCallback.
 */
package com.bilibili.bplus.followingcard.helper;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.RestrictTo;

import com.facebook.imagepipeline.image.ImageInfo;
import app.player.ImageRequestBuilder2;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FollowingImageLoader {
    /**
     * GIF URLs, matched by a case-insensitive ".gif" ending, are rewritten with buildSmallThumbUrl
     * and all other URLs with buildSizedUrl, both sized by width and height.
     */
    public static void loadImageWithCallback(SimpleDraweeView view, int width, int height,
                                             String url, int placeHolder,
                                             final LoadCallback callback) {
        String wrappedUrl;
        if (FollowingTextUtils.isGif(url)) {
            wrappedUrl = PictureUrls.buildSmallThumbUrl(width, height, url);
        } else {
            wrappedUrl = PictureUrls.buildSizedUrl(width, height, url);
        }
        // Forcing a static image with the preview frame means an animated source shows only one
        // frame here.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).setForceStaticImage(true).build();
        view.getHierarchy().setPlaceholderImage(placeHolder);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(wrappedUrl)).setImageDecodeOptions(options).build();
        // The old controller is handed to the builder so Fresco can reuse it for this view.
        view.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                    }
                }).setImageRequest(imageRequest).build());
    }

    /**
     * url is treated as a local file path. If no file exists there, the request gets an empty Uri
     * and no remote fetch is tried. ResizeOptions asks the decoder to downscale to about width by
     * height.
     */
    public static void loadImage(SimpleDraweeView view, int width, int height, String url, int placeHolder) {
        File file = new File(url);
        Uri uri = file.exists() ? Uri.parse("file://" + file.getAbsolutePath()) : Uri.parse("");
        view.getHierarchy().setPlaceholderImage(placeHolder);
        ImageDecodeOptions options =
                ImageDecodeOptions
                        .newBuilder()
                        .setDecodePreviewFrame(true)
                        .setForceStaticImage(true)
                        .build();
        ResizeOptions resizeOptions =
                new ResizeOptions(width, height);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setImageDecodeOptions(options)
                .setResizeOptions(resizeOptions)
                .build();
        view.setController(
                ImageRequestBuilder2.newDraweeControllerBuilder()
                        .setOldController(view.getController())
                        .setImageRequest(imageRequest)
                        .build());
    }

    /**
     * Receives the result of loadImageWithCallback: onSuccess when the final image is set,
     * onFailure when loading fails.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }
}
