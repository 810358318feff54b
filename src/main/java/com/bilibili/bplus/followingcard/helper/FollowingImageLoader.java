package com.bilibili.bplus.followingcard.helper;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.RestrictTo;

import com.facebook.imagepipeline.image.CloseableImage;
import app.player.ImageRequestBuilder2;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Lint flags any use of this class from outside its library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FollowingImageLoader {
    public static void loadImageWithCallback(SimpleDraweeView view, int width, int height,
                                             String url, int placeHolder,
                                             final LoadCallback callback) {
        // Width and height only shape the rewritten URL here. Unlike loadImage, no ResizeOptions
        // are set.
        String wrappedUrl;
        if (FollowingTextUtils.isGif(url)) {
            wrappedUrl = PictureUrls.getGifUrl(width, height, url);
        } else {
            wrappedUrl = PictureUrls.getImageUrl(width, height, url);
        }
        ImageDecodeOptions options = ImageDecodeOptions.b().b(true).a(true).j();
        view.getHierarchy().b(placeHolder);
        ImageRequest imageRequest = ImageRequestBuilder.a(Uri.parse(wrappedUrl)).a(options).p();
        view.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                .b(view.getController())
                .a(new BaseControllerListener<CloseableImage>() {
                    @Override
                    public void a(String id, CloseableImage imageInfo, Animatable animatable) {
                        super.a(id, imageInfo, animatable);
                        // The callback is optional. When it is null, the load still runs and no
                        // result is reported.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void a(String id, Throwable throwable) {
                        super.a(id, throwable);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    // Only delegates to the superclass and adds no behavior.
                    @Override
                    public void a(String id, Object callerContext) {
                        super.a(id, callerContext);
                    }
                }).b(imageRequest).i());
    }

    /**
     * url is a local file path. A missing file gives an empty Uri, so the request has no source to
     * load.
     */
    public static void loadImage(SimpleDraweeView view, int width, int height, String url, int placeHolder) {
        File file = new File(url);
        Uri uri = file.exists() ? Uri.parse("file://" + file.getAbsolutePath()) : Uri.parse("");
        view.getHierarchy().b(placeHolder);
        ImageDecodeOptions options =
                ImageDecodeOptions
                        .b()
                        .b(true)
                        .a(true)
                        .j();
        // Width and height go into ResizeOptions, not into the URL.
        ResizeOptions resizeOptions =
                new ResizeOptions(width, height);
        ImageRequest imageRequest = ImageRequestBuilder
                .a(uri)
                .a(options)
                .a(resizeOptions)
                .p();
        view.setController(
                ImageRequestBuilder2.newDraweeControllerBuilder()
                        .b(view.getController())
                        .b(imageRequest)
                        .i());
    }

    /**
     * The two methods are called from the listener overrides in loadImageWithCallback.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }
}
