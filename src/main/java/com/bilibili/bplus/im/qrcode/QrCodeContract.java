/*
 * Declares the view and presenter pair for a screen that shows a QR code and lets the user share
 * or save it. The presenter pushes bitmaps and outcomes to the view, which also gets result
 * messages through ResultListener.
 */
package com.bilibili.bplus.im.qrcode;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import tv.danmaku.bili.ui.BaseActivity;
import app.player.LifecycleCallback;
import app.player.ResultListener;

public interface QrCodeContract {

    public interface View2 extends ResultListener {
        void showBitmap(Bitmap bitmap);

        void onShareStarted();

        void onSaveSuccess();
    }

    public interface Presenter extends LifecycleCallback {
        public void showQrCode();

        /**
         * qrId names the image files that are written, and container is the layout whose drawing
         * cache becomes the shared or saved image.
         */
        void shareImage(BaseActivity activity, long qrId, RelativeLayout container);

        void saveImage(BaseActivity activity, long qrId, RelativeLayout container);
    }
}
