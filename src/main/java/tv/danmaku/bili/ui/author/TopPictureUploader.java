/*
 * Lets the user pick and crop a 3:1 image, uploads it as the top picture and reports the outcome.
 * launchCropPicker starts the picker with request code 303; the caller then passes the chosen
 * media to uploadMedia, which compresses files over 2 MB and uploads on a background task. Every
 * outcome is posted as a negative code to UploadHandler, which runs on the main looper and turns
 * it into a TopPictureCallback call: -1 started, -2 URL ready, -3 upload failed, -4 compress
 * failed, -5 no external cache, -6 server authority error. After release, messages still queued
 * find no activity and are dropped.
 */
package tv.danmaku.bili.ui.author;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.BoxingPicker;
import app.player.ErrorCodeHandler;
import app.player.JsonUtils3;
import app.player.ToastHelper;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.imagepicker.PickerActivity;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ImageCompressor;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.api.BiliPostTopPicture;
import tv.danmaku.bili.ui.author.api.BiliSpaceApiService;

public class TopPictureUploader {

    /**
     * Every method is called on the main thread, from UploadHandler.
     */
    public interface TopPictureCallback {
        public void onUploadStarted();

        public void onServerError(int errorCode, String msg);

        public void onUploadFailed();

        public void onExternalCacheUnavailable();

        public void onCompressFailed();

        public void onUrlReady(String url, String id);
    }

    private Activity activity;
    private UploadHandler messageHandler;

    public TopPictureUploader(Activity activity, @NonNull TopPictureCallback callback) {
        this.activity = activity;
        this.messageHandler = new UploadHandler(activity, callback);
    }

    /**
     * The cropped output goes to a file in the external cache, named after the current time in
     * milliseconds. If there is no external cache, -5 is posted and the picker is not started.
     */
    public void launchCropPicker() {
        File cacheDir = activity.getExternalCacheDir();
        if (cacheDir == null) {
            messageHandler.sendEmptyMessage(-5);
            return;
        }

        Uri output = new Uri.Builder()
                .scheme("file")
                .appendPath(cacheDir.getAbsolutePath())
                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                .build();
        CropConfig cropConfig = new CropConfig(output);
        // 3:1 crop ratio
        cropConfig.setAspectRatio(3.0F, 1.0F);

        BoxingPicker.of(new PickerConfig(PickerConfig.Mode.SINGLE_IMG).
                enableCamera().
                setCropConfig(cropConfig))
                .withIntent(activity, PickerActivity.class)
                .start(activity, 303);
    }

    /**
     * -1 is posted first, so the callback hears of the start even if compression then fails. The
     * threshold is 2,097,152 bytes, and a file of exactly that size is uploaded as it is.
     */
    public void uploadMedia(BaseMedia baseMedia) {
        File file = new File(baseMedia.getPath());
        messageHandler.sendEmptyMessage(-1);
        // files above 2 MB are compressed before upload
        if (file.length() <= 2 * 1024 * 1024) {
            uploadFile(file);
        } else {
            compressAndUpload(baseMedia);
        }
    }

    /**
     * Compression runs on the caller's thread; only the upload goes to the background. A missing
     * cache dir or null media posts -5.
     */
    public void compressAndUpload(BaseMedia baseMedia) {
        File cacheDir = activity.getExternalCacheDir();
        if (cacheDir == null || baseMedia == null) {
            messageHandler.sendEmptyMessage(-5);
            return;
        }
        ImageMedia compressMedia = new ImageMedia(baseMedia.getId(), baseMedia.getPath());
        boolean success = compressMedia.compress(new ImageCompressor(cacheDir));
        if (success) {
            uploadFile(new File(compressMedia.getCompressPath()));
        } else {
            messageHandler.sendEmptyMessage(-4);
        }
    }

    /**
     * Runs the request on a background thread, and every result goes back through messageHandler.
     * The task returns the parsed response, or null on any failure.
     */
    private void uploadFile(final File file) {
        Task.callInBackground(() -> {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            String accessKey = BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey();
            BiliPostTopPicture data = null;
            try {
                JSONObject response = ServiceFactory.createService(BiliSpaceApiService.class)
                        .uploadVipTopPicture(accessKey, body).execute().body();
                data = JsonUtils3.toJavaBean(response, BiliPostTopPicture.class);

                // A missing body or non-zero code is a failure. Codes that ErrorCodeHandler marks
                // as authority errors are posted as -6 together with the response; every other
                // failure posts -3.
                if (data == null || data.mCode != 0) {
                    if (data != null && ErrorCodeHandler.isAuthorityError(data.mCode)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorCode", data.mCode);
                        bundle.putString("errorMsg", data.message);
                        Message message = Message.obtain();
                        message.what = -6;
                        message.obj = data;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(-3);
                    }
                    data = null;
                } else {
                    // A success code with an empty image URL is still treated as a failed upload.
                    if (TextUtils.isEmpty(data.imgUrl)) {
                        messageHandler.sendEmptyMessage(-3);
                        data = null;
                    } else {
                        Message message = Message.obtain();
                        message.what = -2;
                        message.obj = data;
                        messageHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                messageHandler.sendEmptyMessage(-3);
                data = null;
            }
            return data;
        });
    }

    /**
     * Drops the handler after clearing its references; afterwards messageHandler is null.
     */
    public void release() {
        if (messageHandler != null) {
            messageHandler.clearReferences();
            messageHandler = null;
        }
    }

    /**
     * Holds the activity and callback weakly, so queued messages do not keep them alive. It is
     * bound to the main looper, so callbacks and toasts run on the UI thread.
     */
    static class UploadHandler extends Handler {

        WeakReference<Activity> activityRef;
        WeakReference<TopPictureCallback> callbackRef;

        UploadHandler(Activity activity, TopPictureCallback callback) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(callback);
        }

        void clearReferences() {
            removeMessages(-1);
            removeMessages(-2);
            removeMessages(-3);
            activityRef.clear();
            callbackRef.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            // Messages are acted on only while the activity is still alive and is an
            // AuthorSpaceDataSource. In every other case, including after clearReferences, they
            // are dropped.
            if (!(activity instanceof AuthorSpaceDataSource)) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // Removing queued messages with the same code means a burst of identical codes
                    // produces one callback.
                    removeMessages(-1);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onUploadStarted();
                    }
                    break;
                case -2:
                    removeMessages(-2);
                    // The URL is checked again here. A bad payload shows a toast and does not call
                    // back.
                    if (msg.obj == null || !(msg.obj instanceof BiliPostTopPicture)
                            || TextUtils.isEmpty(((BiliPostTopPicture) msg.obj).imgUrl)) {
                        ToastHelper.showShort(activity, activity.getResources().getString(AppResources.StringRes2.vip_top_pic_url_error));
                    } else {
                        if (callbackRef.get() != null) {
                            callbackRef.get().onUrlReady(
                                    ((BiliPostTopPicture) msg.obj).imgUrl,
                                    ((BiliPostTopPicture) msg.obj).id);
                        }

                    }
                    break;
                case -3:
                    removeMessages(-3);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onUploadFailed();
                    }
                    break;
                case -4:
                    removeMessages(-4);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onCompressFailed();
                    }
                    break;
                case -5:
                    // This case shows a toast before it calls back, unlike the other failure
                    // codes.
                    ToastHelper.showShort(activity,
                            activity.getResources().getString(AppResources.StringRes2.vip_top_pic_external_cache_not_available));
                    removeMessages(-5);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onExternalCacheUnavailable();
                    }
                    break;
                case -6:
                    removeMessages(-6);
                    // A -6 without a response falls back to onUploadFailed and shows no dialog.
                    if (msg.obj == null || !(msg.obj instanceof BiliPostTopPicture)) {
                        if (callbackRef.get() != null) {
                            callbackRef.get().onUploadFailed();
                        }
                        return;
                    }
                    BiliPostTopPicture response = (BiliPostTopPicture) msg.obj;
                    // A null server message is passed on as an empty string, both to the dialog
                    // and to the callback.
                    ErrorCodeHandler.showAuthorityDialog(activity, response.mCode, response.message == null ? "" : response.message);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onServerError(response.mCode, response.message == null ? "" : response.message);
                    }
                    break;
            }
        }
    }

}
