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
        GenericDraweeHierarchy hierarchy = builder.a(300)
                .b(R.drawable.bili_default_image_tv)
                .d(R.drawable.bili_default_image_tv)
                .c(R.drawable.bili_default_image_tv)
                .e(com.facebook.drawee.drawable.p.b_2.h_3)
                .s();
        ImageDecodeOptions options = (new ImageDecodeOptionsBuilder()).b(true).j();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).a(true).setImageDecodeOptions(options).p();
        AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder().b(request).a(true).i();

        ownerImageView.setHierarchy(hierarchy);
        ownerImageView.setController(controller);
        return ownerImageView;
    }
}
