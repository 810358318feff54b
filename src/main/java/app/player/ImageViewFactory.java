/*
 * Creates a static image view and fills it once the view's size is known. createView only builds
 * the view and stores it with the context. onSizeChanged passes the laid-out size to applyImage,
 * which builds a Fresco hierarchy with optional rounded corners, sets the thumbnail size and loads
 * the source URI. Because the fields are overwritten on each createView, an instance serves only
 * its latest view.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.dynamiclayout.v2.bean.GradientBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ImgBean;
import com.bilibili.ad.dynamiclayout.v2.bean.StyleBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

/**
 * 创建Image
 */

public class ImageViewFactory implements ViewCreator {

    private StaticImageView imageView;
    private Context context;

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        imageView = new StaticImageView(context);
        this.context = context;
        return imageView;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {
        // Loading waits for a size so that the thumbnail size set below matches the laid-out view.
        applyImage(bean,w, h);
    }

    public void applyImage(@NonNull ViewBean bean, int w, int h) {
        ImgBean img = bean.getImg();
        if (img != null) {
            RoundingParams roundingParams = null;
            StyleBean styleBean = bean.getStyle();
            if (styleBean != null) {
                GradientBean gradientBean = styleBean.getGradient();
                if (gradientBean != null) {
                    float[] radius = gradientBean.getRadius();
                    // Needs at least four radii, converted through dpToPxWithContext and applied
                    // as top-left, top-right, bottom-right and bottom-left. Fewer entries keep
                    // square corners.
                    if (radius != null && radius.length >= 4) {
                        roundingParams = RoundingParams.fromCornersRadii(DimensionUtils3.dpToPxWithContext(context, radius[0]), DimensionUtils3.dpToPxWithContext(context, radius[1]), DimensionUtils3.dpToPxWithContext(context, radius[2]), DimensionUtils3.dpToPxWithContext(context, radius[3]));
                    }
                }
            }
            // Only null is skipped. An empty src is still parsed into a Uri and set on the view.
            if (img.getSrc() != null) {
                Uri uri = Uri.parse(img.getSrc());
                // A new hierarchy is built on each call, so a later size change replaces the
                // earlier rounding and placeholder settings.
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
                if (roundingParams != null) {
                    builder.setRoundingParams(roundingParams);
                }
                // The image fades in over 300 ms. The same default drawable is shown while
                // loading, on failure and for retry, and the image is center-cropped to fill the
                // view.
                GenericDraweeHierarchy hierarchy = builder
                        .setFadeDuration(300)
                        .setPlaceholderImage(R.drawable.bili_default_image_tv)
                        .setFailureImage(R.drawable.bili_default_image_tv)
                        .setRetryImage(R.drawable.bili_default_image_tv)
                        .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
                //设置缩略图的大小
                imageView.setThumbWidth(w);
                imageView.setThumbHeight(h);
                imageView.setHierarchy(hierarchy);
                imageView.setImageURI(uri);
            }
        }
    }
}
