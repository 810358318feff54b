package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.internal.ImmutableList;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * One image view's controller settings, kept between loads: the caller context, listener,
 * postprocessor and resize size given before a load go into the requests that the load builds.
 */
public class ControllerBuilder {
    private final PipelineDraweeControllerBuilder builder;
    @Nullable
    private Postprocessor postprocessor;
    private int resizeWidth;
    private int resizeHeight;

    public ControllerBuilder(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    public ControllerBuilder setControllerListeners(@Nullable ImmutableList<DrawableFactory> drawableFactories) {
        builder.setCustomDrawableFactories(drawableFactories);
        return this;
    }

    public ControllerBuilder setCallerContext(@Nullable Object callerContext) {
        builder.setCallerContext(callerContext);
        return this;
    }

    public ControllerBuilder setImageListener(@Nullable ControllerListener<ImageInfo> listener) {
        builder.setControllerListener(listener);
        return this;
    }

    public ControllerBuilder setPostprocessor(@Nullable Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    /** A size of 0 (a view not measured yet) asks for the image as it is. */
    public ControllerBuilder setResizeDimensions(int width, int height) {
        resizeWidth = width;
        resizeHeight = height;
        return this;
    }

    public ControllerBuilder loadImage(@Nullable Uri uri) {
        builder.setFirstAvailableImageRequests(null);
        builder.setImageRequest(uri == null ? null : newRequest(uri).build());
        return this;
    }

    /** Shows the larger image if the disk cache holds it, else fetches the smaller one. */
    public ControllerBuilder loadWithDiskCache(Uri cached, Uri fetched) {
        builder.setImageRequest(null);
        builder.setFirstAvailableImageRequests(new ImageRequest[]{
                newRequest(cached).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE).build(),
                newRequest(fetched).build()});
        return this;
    }

    public ControllerBuilder setOldController(@Nullable DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    public DraweeController build() {
        return builder.build();
    }

    private ImageRequestBuilder newRequest(Uri uri) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor);
        if (resizeWidth > 0 && resizeHeight > 0) {
            request.setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight));
        }
        return request;
    }
}
