/*
 * Shows an enlarged preview of a sticker file in a popup above an anchor view, with animations
 * playing, and closes it again.
 */
package com.bilibili.bplus.baseplus.sticker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.player.DimensionUtils2;
import app.player.ImageRequestBuilder2;

import com.bilibili.bplus.baseplus.AppResources.ResId;
import com.bilibili.bplus.baseplus.AppResources.ResLayout;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 表情选择列表长按显示大图
 */
public class StickerPreviewPopup {
    private PopupWindow popup;

    private Context context;
    private RelativeLayout popupView;
    private SimpleDraweeView imageView;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean showing;

    public StickerPreviewPopup(Context context) {
        this.context = context;
    }

    public void show(View view, File file, int background) {
        // The window and its views are built on the first show and reused after that; later calls
        // only swap the background and the image.
        if (popup == null) {
            popupView = (RelativeLayout) LayoutInflater.from(this.context).inflate(ResLayout.window_bplusbase_sticker_preview, null);
            imageView = (SimpleDraweeView) popupView.findViewById(ResId.imageView);
            popup = new PopupWindow(
                    popupView,
                    DimensionUtils2.dpToPx(view.getContext(), 160.0F),
                    DimensionUtils2.dpToPx(view.getContext(), 170.0F));
            // Being focusable and outside-touchable with a non-null background lets a touch
            // outside the window close it.
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
        }

        popupView.setBackgroundResource(background);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).build();
        AbstractDraweeController controller =
                ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
        imageView.setController(controller);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is centered on the anchor, with its bottom edge at the anchor's top. For a
        // 200px cell at x = 100 and a 160dp popup at 3x density (480px), x = 100 + (200 - 480) / 2
        // = -40.
        int offsetX = (view.getWidth() - popup.getWidth()) / 2;
        popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + offsetX, location[1] - popup.getHeight());
        showing = true;
    }

    public void dismiss() {
        // Nothing happens before the first show. The dismiss listener is made once and resets
        // showing when the window closes.
        if (popup != null) {
            if (dismissListener == null) {
                dismissListener = new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showing = false;
                    }
                };
            }
            popup.setOnDismissListener(dismissListener);
            popup.dismiss();
        }
    }
}
