/*
 * Renders QR bitmaps off the main thread and runs a permission request for the view behind
 * QrCodeImageContract. A granted request calls view.onPermissionGranted. A refused or failed one
 * finishes the hosting activity. generateQrCode builds the bitmap on an IO thread and delivers it
 * to view.showBitmap on the main thread. Errors go to the ApiErrorSubscriber base, which is also
 * given the view. The lifecycle hooks do nothing, and the subscription is not kept.
 */
package com.bilibili.bplus.im.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import app.player.ApiErrorSubscriber;
import app.player.AppResources9;
import tv.danmaku.bili.ui.BaseActivity;
import app.player.DialogUtils2;
import app.player.PermissionResults;
import app.player.QrCodeUtils;
import app.player.TaskExecutors2;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QrCodeImagePresenter implements QrCodeImageContract.Presenter {
    private QrCodeImageContract.View2 view;
    private Context context;

    public QrCodeImagePresenter(Context context, QrCodeImageContract.View2 view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void requestStoragePermission(final BaseActivity activity) {
        PermissionResults.requestCameraPermission(activity).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // If the request failed or was refused, the activity finishes. Only a refusal also shows the storage
                // message toast.
                if(task.isFaulted() || task.isCancelled()) {
                    if(task.isCancelled()) {
                        ToastHelper.showShort(activity,
                                DialogUtils2.getStringWithAppName(activity,
                                        AppResources9.StringRes.dialog_msg_request_sdcard_write_permission));
                    }
                    activity.finish();
                } else {
                    view.onPermissionGranted();
                }
                return null;
            }
        }, TaskExecutors2.mainThread());
    }

    @Override
    public void generateQrCode(final String content, final int size) {
        // The bitmap is created inside the subscribe call, so the work runs on the IO scheduler
        // chosen by subscribeOn. A thrown exception is passed on as onError and does not reach the
        // caller of generateQrCode.
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    subscriber.onNext(QrCodeUtils.createQrBitmap(content, size));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorSubscriber<Bitmap>(view) {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    @Override
                    protected void onGenericError() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    // The qualified name makes the call reach the presenter's view field and not
                    // any member of the subscriber.
                    public void showBitmap(Bitmap bitmap) {
                        QrCodeImagePresenter.this.view.showBitmap(bitmap);
                    }
                });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onStop() {

    }
}
