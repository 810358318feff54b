package com.bilibili.bplus.im.conversation;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.player.ApiErrorSubscriber;
import tv.danmaku.bili.ui.BaseActivity;
import app.player.BuildUtils;
import app.player.DialogUtils2;
import app.player.ErrorReporter2;
import app.player.HttpClientHolder;
import app.player.PermissionResults;
import app.player.R;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImagePresenterImpl implements ConversationContract.ImagePresenter {

    /**
     * Used to look up resource strings for result messages.
     */
    private Context context;
    private ConversationContract.ImageSaveView view;

    public ImagePresenterImpl(Context context, ConversationContract.ImageSaveView view) {
        this.view = view;
        this.context = context;
    }


    /**
     * All three lifecycle hooks are empty, so none of them cancels a download in progress.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void saveImage(final BaseActivity activity, final String url) {
        PermissionResults.requestStoragePermission(activity).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> t) throws Exception {
                // Only a completed permission task goes on. A cancelled one shows the permission
                // request message, and a faulted one shows nothing.
                if (!t.isFaulted() && !t.isCancelled()) {
                    try {
                        // The "http" prefix also matches https URLs. URLs with any other scheme
                        // fall through, and nothing is reported.
                        if (url.startsWith("http")) {
                            downloadImage(activity, url);
                        } else if (url.startsWith("file:///")) {
                            // A local file URL is not copied; the message just names the URL as
                            // the saved location.
                            String shortMessage = String.format(context.getResources().getString(R.string.title_image_success_location), url);
                            view.onResultMessage(shortMessage);
                        }
                    } catch (ActivityNotFoundException ex) {
                        view.onResultCode(R.string.tip_gallery_not_found);
                    }
                } else if (t.isCancelled()) {
                    view.onResultMessage(DialogUtils2.getStringWithAppName(activity, R.string.dialog_msg_request_sdcard_write_permission));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void downloadImage(final BaseActivity activity, final String url) {
        // Message and progress are shown on the calling thread, which is the UI executor when
        // reached from saveImage.
        view.showMessage(activity.getString(R.string.title_download_pic));
        view.showProgress();
        Observable.create(new Observable.OnSubscribe<byte[]>() {

            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                try {
                    // Synchronous OkHttp call. Blocking is fine here because subscribeOn runs this
                    // body on the IO scheduler.
                    byte[] res = HttpClientHolder.getInstance().getClient().newCall(new Request.Builder()
                            .url(url)
                            .build()).execute().body().bytes();
                    // An empty or missing body is treated as an error, and nothing is written.
                    if (res != null && res.length != 0) {
                        // Only names ending in .jpg or .png get a ".jpg" file and image/jpeg;
                        // every other URL is saved as "<millis>.gif" with type "image/gif".
                        if (!(url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png"))) {
                            writeImageFile(activity, res, System.currentTimeMillis() + ".gif", "image/gif");
                        } else {
                            writeImageFile(activity, res, System.currentTimeMillis() + ".jpg", "image/jpeg");
                        }
                        // The file is written before onNext, so the success message appears only
                        // after the bytes are on disk.
                        subscriber.onNext(res);
                    } else {
                        subscriber.onError(new LiveBiliApiException("error"));
                    }
                    subscriber.onCompleted();
                } catch (Exception e1) {
                    // Any failure, including the RuntimeException from writeImageFile, reaches the
                    // subscriber as a plain Exception, so the UI shows the same failure message
                    // for all of them.
                    subscriber.onError(new Exception("error"));
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorSubscriber<byte[]>(view) {

                    @Override
                    public void onNext(byte[] bytes) {
                        File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        // The success message names the DCIM directory, not the file name.
                        String placeMessage = String.format(context.getResources().getString(R.string.title_image_success_save), filePath.getPath());
                        view.onResultMessage(placeMessage);
                    }

                    // Left empty; errors are reported by the onError override below.
                    @Override
                    protected void onGenericError() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream, so progress is hidden here as well as in
                        // onCompleted.
                        ImagePresenterImpl.this.view.hideProgress();
                        view.onResultMessage(context.getResources().getString(R.string.title_save_image_failed));
                    }

                    @Override
                    public void onCompleted() {
                        ImagePresenterImpl.this.view.hideProgress();
                    }

                });
    }


    /**
     * Runs on the IO thread, called from downloadImage. It writes the bytes under DCIM with the
     * given name, replacing any file of that name, then records the file in the media store and
     * requests a scan.
     */
    private static void writeImageFile(BaseActivity activity, byte[] buffer, String name, String mimeType) {
        FileOutputStream fos = null;
        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates DCIM if it is absent. The result of mkdir is not checked, so a failure shows up
        // when the stream is opened.
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        File file = new File(dirPath, name);
        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);

        } catch (Exception e) {
            ErrorReporter2.report(e);
            // Rethrown unchecked so the download's catch turns it into onError; the media store
            // steps below are then skipped.
            throw new RuntimeException(e);
        } finally {
            // The stream is closed before the media store insert, so the file size read there
            // counts all written bytes.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ErrorReporter2.report(ex);
                }
            }
        }
        // The current time in milliseconds becomes DATE_TAKEN.
        insertIntoMediaStore(activity, file.getAbsolutePath(), System.currentTimeMillis(), mimeType);
        if (!BuildUtils.isSdkAtLeast(19)) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsoluteFile())));
        } else {
            MediaScannerConnection.scanFile(activity,
                    new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + name},
                    new String[]{"*/*"},
                    null);
        }
    }

    private static void insertIntoMediaStore(Context context, String filePath, long timestamp, String mimeType) {
        // A timestamp of zero or less falls back to the current time.
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        ContentValues values = buildContentValues(new File(filePath));
        // DATE_TAKEN is in milliseconds, while buildContentValues stores DATE_ADDED and
        // DATE_MODIFIED in seconds; for example, 1000000000000 ms and 1000000000 s describe the
        // same instant.
        values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
        values.put("orientation", 0);
        values.put("orientation", 0);
        values.put("mime_type", mimeType);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // Adds the row to the external images table through the application context's resolver.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues buildContentValues(File targetFile) {
        ContentValues values = new ContentValues();
        // Seconds, as the MediaStore date columns expect.
        long currentTime = System.currentTimeMillis() / 1000;
        values.put(MediaStore.MediaColumns.TITLE, targetFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
        values.put(MediaStore.MediaColumns.DATA, targetFile.getAbsolutePath());
        // File length at call time, which is zero if the file does not exist.
        values.put(MediaStore.MediaColumns.SIZE, targetFile.length());
        return values;
    }
}
