/*
 * Creates an animated GIF view and loads its image only once the view's size is known. createView
 * builds the view and stores it together with the context. onSizeChanged then calls applyGif,
 * which builds optional rounded corners from the bean's style and requests a URL resized for the
 * reported width and height. Both fields are overwritten on each createView, so an instance serves
 * only its latest view.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.dynamiclayout.GifDraweeView;
import com.bilibili.ad.dynamiclayout.v2.bean.GradientBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ImgBean;
import com.bilibili.ad.dynamiclayout.v2.bean.StyleBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.facebook.drawee.generic.RoundingParams;

/**
 * 创建gif展示控件
 */

public class GifViewFactory implements ViewCreator {

    private Context context;
    private GifDraweeView gifView;

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        gifView = new GifDraweeView(context);
        this.context = context;
        return gifView;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {
        // applyGif uses the stored context and view, so createView must have run before any size
        // change.
        applyGif(bean,w,h);
    }

    public void applyGif(@NonNull ViewBean bean, int w, int h) {
        ImgBean img = bean.getImg();
        if (img != null) {
            RoundingParams roundingParams = null;
            StyleBean styleBean = bean.getStyle();
            if (styleBean != null) {
                GradientBean gradientBean = styleBean.getGradient();
                if (gradientBean != null) {
                    float[] radius = gradientBean.getRadius();
                    // Rounding needs at least four radii. Each is passed through dpToPxWithContext
                    // and given to fromCornersRadii as top-left, top-right, bottom-right and
                    // bottom-left. With fewer entries the corners stay square.
                    if (radius != null && radius.length >= 4) {
                        roundingParams = RoundingParams.fromCornersRadii(DimensionUtils3.dpToPxWithContext(context, radius[0]),
                                DimensionUtils3.dpToPxWithContext(context, radius[1]),
                                DimensionUtils3.dpToPxWithContext(context, radius[2]),
                                DimensionUtils3.dpToPxWithContext(context, radius[3]));
                    }
                }
            }
            // A null or empty src loads nothing.
            if (!TextUtils.isEmpty(img.getSrc())) {
                int loopCount = img.getLoopCount();
                gifView.setLoopCount(loopCount);
                // The URL is rebuilt from the current w and h, so each size change requests the
                // image again for the new size.
                String newUrl = ImageUrlUtils.resizeImageUrl(img.getSrc(),w,h);
                gifView.setImageUrlAndParams(newUrl,roundingParams);
                gifView.loadAnimatedGif();
            }
        }
    }
}
