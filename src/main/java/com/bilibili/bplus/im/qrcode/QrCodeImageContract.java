/*
 * Declares the view and presenter pair for turning text into a QR bitmap of a given size, after a
 * permission request whose grant is reported back through onPermissionGranted.
 */
package com.bilibili.bplus.im.qrcode;

import android.graphics.Bitmap;

import tv.danmaku.bili.ui.BaseActivity;
import app.player.LifecycleCallback;
import app.player.ResultListener;

public interface QrCodeImageContract {

    public interface View2 extends ResultListener {
        void showBitmap(Bitmap bitmap);
        void onPermissionGranted();
    }

    public interface Presenter extends LifecycleCallback {
        /**
         * size is the side length handed to the QR renderer.
         */
        public void generateQrCode(String url, int size);
        public void requestStoragePermission(BaseActivity activity);
    }
}
