/*
 * Shows a QR code for a fixed string and lets the user share or save a snapshot of the layout that
 * holds it. showQrCode renders the code at 168 dp on an IO thread and hands it to the view on the
 * main thread. Both share and save take the container's drawing cache as the image. Sharing writes
 * it to the external cache and opens a share panel, whose ShareListener builds extras for each
 * channel. Saving writes it to the public Pictures folder after a storage permission request.
 * Outcomes reach the view as messages or string resource codes, and qrId names the files in both
 * places.
 */
package com.bilibili.bplus.im.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.player.ApiErrorSubscriber;
import app.player.AppEnvironment;
import app.player.AppResources9;
import tv.danmaku.bili.ui.BaseActivity;
import app.player.DensityUtils2;
import app.player.DialogUtils2;
import app.player.ErrorReporter2;
import app.player.LocalImageLoader;
import app.player.PermissionResults;
import app.player.QrCodeUtils;
import app.player.ResourceIds4;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.lib.sharewrapper.selector.ISharePlatformSelector;
import com.bilibili.lib.sharewrapper.selector.SharePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QrCodeSharePresenter implements QrCodeContract.Presenter {
    /**
     * Subfolder under Pictures for saved images. Its name depends on whether the app runs as the
     * live channel.
     */
    private static final String shareDirName = AppEnvironment.isLiveChannel() ? "vidhub" : "vidhub link";
    private Context context;
    private QrCodeContract.View2 view;
    /**
     * Text encoded into the QR code. It is also the share URL, and the share text for COPY.
     */
    private String qrContent;
    /**
     * Used as the subtitle inside the share title. It is also the share text for channels that are
     * neither supported by ShareSupportChecker nor COPY.
     */
    private String shareTitle;

    public QrCodeSharePresenter(Context context, QrCodeContract.View2 view, String qrContent, String shareTitle) {
        this.context = context;
        this.view = view;
        this.qrContent = qrContent;
        this.shareTitle = shareTitle;
    }

    @Override
    public void shareImage(BaseActivity activity, long qrId, RelativeLayout container) {
        try {
            // Caching must be enabled before getDrawingCache returns the container's current
            // content. The result can still be null, and that case shows the share-failure
            // message.
            container.setDrawingCacheEnabled(true);
            Bitmap bitmap = container.getDrawingCache();

            if (bitmap != null) {
                // cacheImgPath is null when external storage is not mounted. The share panel still
                // opens with that path.
                String cacheImgPath = cacheBitmap(bitmap, qrId);

                // The cast requires the presenter to be built with a FragmentActivity context. Any
                // exception from this point on is only reported, not shown to the user.
                ShareCallbacks shareCallbacks = new ShareCallbacks(
                        (FragmentActivity)context,
                        new ShareListener(cacheImgPath, shareTitle, qrId)
                );

                List<SharePlatform> platformList = SharePlatform.getPlatformsWithExtras();
                // Drops the first entry, so the panel offers every returned platform except that
                // one. An empty list makes remove throw, and the catch below reports it.
                platformList.remove(0);

                shareCallbacks.show(context.getString(AppResources9.StringRes.title_share_qr_code), ISharePlatformSelector.Style.BOTTOM_V2, platformList);
                view.onShareStarted();
            } else {
                view.onResultMessage(activity.getString(AppResources9.StringRes.title_share_failure));
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void saveImage(final BaseActivity activity, final long qrId, final RelativeLayout container) {
        // When either task check is true, nothing is saved, and only the second check also shows
        // the write-permission message. Otherwise the snapshot is saved. Task.b is the executor
        // the continuation runs on.
        PermissionResults.requestStoragePermission(activity).a(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(task.e() || task.d()) {
                    if(task.d()) {
                        view.onResultMessage(DialogUtils2.getStringWithAppName(activity, AppResources9.StringRes.dialog_msg_request_sdcard_write_permission));
                    }
                } else {
                    try {
                        saveToGallery(qrId, container);
                    } catch (Exception e) {
                        view.onResultCode(AppResources9.StringRes.tip_storage_not_found);
                    }
                }
                return null;
            }
        }, Task.b);
    }

    /**
     * Writes the container snapshot as JPEG at quality 100 to
     * Pictures/shareDirName/<qrId>_link_qr.jpg, so qrId 42 gives 42_link_qr.jpg, and overwrites
     * any earlier file. It then registers the file with LocalImageLoader, shows the path and calls
     * onSaveSuccess. A null drawing cache, or any exception, ends with title_save_image_failed,
     * and exceptions are also reported.
     */
    private void saveToGallery(long qrId, RelativeLayout container) {
        try {
            container.setDrawingCacheEnabled(true);
            Bitmap cachedBitmap = container.getDrawingCache();
            if(cachedBitmap != null) {
                File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File outDir = new File(sdcard, shareDirName);
                if (!outDir.exists()) {
                    // The mkdirs result is not checked. If the folder cannot be created, the
                    // FileOutputStream throws and the failure branch runs.
                    outDir.mkdirs();
                }
                String outFilepath = outDir.getAbsolutePath() + File.separator + qrId + "_link_qr.jpg";
                // try-with-resources closes the stream before insertImage runs, so the registered
                // file is complete.
                try (FileOutputStream out = new FileOutputStream(outFilepath)) {
                    cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                LocalImageLoader.insertImage(context, outFilepath, 0L, "image/jpeg");
                // The resource is a format string with one placeholder, filled with the saved
                // file's path.
                String savedPath = String.format(context.getResources().getString(AppResources9.StringRes.title_image_success_save), outFilepath);
                view.onResultMessage(savedPath);
                view.onSaveSuccess();
            } else {
                view.onResultCode(AppResources9.StringRes.title_save_image_failed);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            view.onResultCode(AppResources9.StringRes.title_save_image_failed);
        }
    }

    /**
     * Share-panel callback bound to one cached image path, title and qrId. It supplies each
     * channel's extras and reports the outcome.
     */
    private final class ShareListener extends ShareCallbacks.ShareCallbackAdapter {

        private String imagePath;
        private String title;
        private long qrId;

        public ShareListener(String imagePath, String title, long qrId) {
            this.imagePath = imagePath;
            this.title = title;
            this.qrId = qrId;
        }

        @Override
        public Bundle getExtras(String channel) {
            return buildShareBundle(channel);
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            super.onSuccess(channel, result);
            // Success is reported through the view, while failure below shows a toast directly.
            view.onResultMessage(context.getString(AppResources9.StringRes.tip_share_success));
        }

        @Override
        public void onFailure(String channel, ShareResult result) {
            super.onFailure(channel, result);
            // Prefers share_message from the result extras. It falls back to tip_share_failed when
            // extras is null or the message is empty.
            String message = null;
            if (result.extras != null) {
                message = result.extras.getString("share_message");
            }
            if (TextUtils.isEmpty(message)) {
                message = context.getString(AppResources9.StringRes.tip_share_failed);
            }
            ToastHelper.showLong(context, message);
        }

        @Override
        public void onCancel(String channel, ShareResult result) {
            super.onCancel(channel, result);
        }

        /**
         * Picks one of three bundle shapes. Channels accepted by ShareSupportChecker get an extras
         * bundle with the image, title and type 10. COPY gets the QR content as both text and URL.
         * Every other channel gets the title as text and the QR content as URL. All three carry
         * the image path and the formatted title.
         */
        private Bundle buildShareBundle(String channel) {
            Bundle bundle;

            if (ShareSupportChecker.isSupported(channel)) {
                bundle = (new ShareExtraBuilder())
                        .setImagePath(imagePath)
                        .setTitle(buildShareTitle(context, title))
                        .setType(10)
                        .build();
            } else if (TextUtils.equals(channel, "COPY")) {
                bundle = (new ShareContentBuilder())
                        .setImagePath(imagePath)
                        .setText(qrContent)
                        .setTitle(buildShareTitle(context, title))
                        .setUrl(qrContent)
                        .setType("type_image")
                        .build();
            } else {
                bundle = (new ShareContentBuilder())
                        .setImagePath(imagePath)
                        .setText(title)
                        .setTitle(buildShareTitle(context, title))
                        .setUrl(qrContent)
                        .setType("type_image")
                        .build();
            }

            return bundle;
        }
    }

    /**
     * Fills the share_title resource, passing subTitle as its format argument.
     */
    private static String buildShareTitle(Context context, String subTitle) {
        return context.getString(ResourceIds4.StringRes2.share_title, subTitle);
    }


    @Override
    public void showQrCode() {

        // Same pattern as generateQrCode in QrCodeImagePresenter: render on an IO thread, deliver
        // on the main thread, and turn exceptions into onError.
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    subscriber.onNext(createQrBitmap());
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

                    public void showBitmap(Bitmap bitmap) {
                        view.showBitmap(bitmap);
                    }
                });
    }

    private Bitmap createQrBitmap() {
        // The side length is 168 dp converted to pixels for the device screen.
        int widthAndHeight = DensityUtils2.dpToPx(context, 168.0F);
        return QrCodeUtils.createQrBitmap(qrContent, widthAndHeight);
    }

    /**
     * Returns the cache file path. It returns null when the bitmap is null or external storage is
     * not mounted. If a file for the same qrId already exists it is reused as is, so the first
     * snapshot for an id stays. Write errors are reported and the path is still returned.
     */
    private String cacheBitmap(Bitmap bitmap, long qrId) {
        String outPath = null;

        if (bitmap != null) {
            File outDir = null;
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Files go in a "link" folder under the app's external cache directory.
                outDir = new File(context.getExternalCacheDir(), "link");
            }

            if (outDir != null) {
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                outPath = outDir.getAbsolutePath() + File.separator + qrId + "_link_qr.jpg";
                File outFile = new File(outPath);
                if (!outFile.exists()) {
                    try (FileOutputStream out = new FileOutputStream(outPath)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }

        return outPath;
    }

    /**
     * The lifecycle hooks are empty, so no state is set up or released.
     */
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
