/*
 * Loads a URL into a Fresco drawee view at a requested decode size, reusing the view's old
 * controller, and on any failure paints the view black and reports the exception.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3;

import android.net.Uri;

import app.player.ErrorReporter2;
import app.player.ImageRequestBuilder2;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class LiveImageLoader {
    public static void loadResizedImage(GenericDraweeView draweeView, String url, int width, int height) {
        try {
            // ResizeOptions lets the pipeline decode the image downsampled to roughly width by
            // height instead of at full source size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            // Passing the old controller lets Fresco reuse it rather than build a new one for each
            // load.
            DraweeController controller = ((PipelineDraweeControllerBuilder) ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController()))
                    .setImageRequest(request)
                    .build();
            draweeView.setController(controller);
        } catch (Exception e) {
            if (draweeView != null) {
                draweeView.setBackgroundColor(0xFF000000);
            }
            ErrorReporter2.report(e);
        }
    }
}
