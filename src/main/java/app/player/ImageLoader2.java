/*
 * Sets up a Fresco SimpleDraweeView to show an image from a URL. It builds a display hierarchy and
 * a controller for the request, installs both on the given view and returns that same view.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader2 {


    public static SimpleDraweeView loadImage( Context context, String url, SimpleDraweeView ownerImageView, RoundingParams roundingParams) {
        Uri uri = Uri.parse(url);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        if (roundingParams != null) {
            builder.setRoundingParams(roundingParams);
        }
        // Uses a 300 ms fade and center-crop scaling. One default drawable serves as the
        // placeholder, failure and retry image. Rounding is applied only when roundingParams is
        // non-null.
        GenericDraweeHierarchy hierarchy = builder.setFadeDuration(300)
                .setPlaceholderImage(R.drawable.bili_default_image_tv)
                .setFailureImage(R.drawable.bili_default_image_tv)
                .setRetryImage(R.drawable.bili_default_image_tv)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        // The request renders progressively and decodes preview frames, and the controller starts
        // animated images such as GIFs automatically.
        ImageDecodeOptions options = (new ImageDecodeOptionsBuilder()).setDecodePreviewFrame(true).build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).setImageDecodeOptions(options).build();
        AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();

        // The hierarchy is set before the controller, so the controller draws into the new
        // hierarchy.
        ownerImageView.setHierarchy(hierarchy);
        ownerImageView.setController(controller);
        return ownerImageView;
    }
}
