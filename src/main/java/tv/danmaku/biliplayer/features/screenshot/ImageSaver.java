/*
 * Composes a player screenshot, holds it as one shared pending bitmap, and writes it to a file on
 * a background task, optionally adding it to the MediaStore and showing notifications. A caller
 * gets the process-wide instance, then either calls capture (which merges the layers through
 * ScreenshotUtils) or setSnapshotBitmap, and then saveScreenshot, which does nothing if no usable
 * bitmap is held. saveScreenshot puts the bitmap, application context and icon size into a
 * SaveRequest and runs a SaveTask. Its constructor posts a "saving" notification with a
 * desaturated square preview, doInBackground writes the file and the MediaStore row, and
 * onPostExecute swaps in share and delete actions or a failure notice and reports through
 * SaveCallback. Saving, result and failure notices share one id, so each replaces the one before.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import app.player.NotificationChannels;
import app.R;
import bolts.Task;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ImageSaver {

    /**
     * Folder name under the external cache directory that clearCache deletes.
     */
    private static final String TEMP_FILE_PATH = "screenShotTemp";
    /**
     * One id for the saving, saved and failure notices, so a later notice replaces the earlier one
     * on screen.
     */
    static final int NOTIFICATION_ID_SHARE = 789;
    /**
     * Created lazily by getInstance; reset drops it so the next getInstance builds a new one from
     * a new context.
     */
    private static ImageSaver instance;
    private NotificationManager notificationManager;
    private int iconSize;
    /**
     * The latest composed or set bitmap; saveScreenshot reads it and hands it to the task.
     */
    private Bitmap snapshotBitmap;
    private boolean transformed;

    /**
     * The context is used only when the instance is first built; later calls ignore it, so the
     * notification manager and icon size come from the first context.
     */
    public static ImageSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaver(context);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void setSnapshotBitmap(Bitmap snapshotBitmap) {
        this.snapshotBitmap = snapshotBitmap;
    }

    /**
     * The delete runs on a bolts background thread and returns at once; a null context does
     * nothing.
     */
    public static void clearCache(final Context context){
        if (context != null){
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    FileIo.delete(new File(context.getApplicationContext().getExternalCacheDir(), TEMP_FILE_PATH));
                    return null;
                }
            });
        }
    }

    /**
     * iconSize is the system large-icon height in pixels and is the side the notification icon is
     * scaled to.
     */
    private ImageSaver(Context context) {
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        }
    }

    public Bitmap capture(Context context, int snapshotLayer, int snapshotLayerAlpha, Bitmap playerBmp,
                          Rect renderRect, Bitmap danmakuBmp, Drawable lastframeDrawable,
                          String watermarkText, DisplayMetrics dm, boolean wmOnTop) {
        // composeImage may return null, which applyTransformation turns into a failure notice.
        Bitmap bitmap = ScreenshotUtils.composeImage(snapshotLayer, snapshotLayerAlpha, playerBmp, renderRect,
                danmakuBmp, lastframeDrawable, watermarkText, dm, wmOnTop);


        // No transformation and not silent, so the bitmap is used as composed and a null result
        // shows the failure notification.
        return applyTransformation(context, bitmap, null, false);
    }

    private Bitmap applyTransformation(Context context, Bitmap bmp, SnapshotTransformation transformation,
                              boolean silent) {
        // A null input leaves snapshotBitmap unchanged and returns null.
        if (bmp == null) {
            if (!silent) {
                showFailedNotification(context, notificationManager);
            }
            return null;
        }

        transformed = true;
        // The result replaces the shared snapshotBitmap before the null check, so a null from
        // transform leaves the field null and then throws.
        snapshotBitmap = transformation != null ? transformation.transform(bmp) : bmp;
        if (snapshotBitmap == null) {
            throw new IllegalArgumentException("Invalid SnapshotTransformation. " +
                    "Null returned in transform(Bitmap).");
        }

        // the snapshot is treated as opaque
        snapshotBitmap.setHasAlpha(false);
        // Asks the framework to get the bitmap ready for drawing before it is first drawn.
        snapshotBitmap.prepareToDraw();
        return snapshotBitmap;
    }

    public void saveScreenshot(Context context, String filePath, SaveCallback callback,
                               boolean saveNow, boolean addToGallery) {
        // Returns without calling the callback, so onTaskStarted never fires for a missing or
        // recycled bitmap.
        if (snapshotBitmap == null || snapshotBitmap.isRecycled()) {
            return;
        }
        SaveRequest saveRequest = new SaveRequest();
        // The application context keeps the task from holding on to an activity.
        saveRequest.context = context.getApplicationContext();
        saveRequest.bitmap = snapshotBitmap;
        saveRequest.iconSize = iconSize;
        // saveNow is passed as showNotification, so it decides whether notifications appear, not
        // when the save runs.
        SaveTask task = new SaveTask(context.getApplicationContext(), saveRequest, notificationManager,
                NOTIFICATION_ID_SHARE, filePath, saveNow, addToGallery, callback);
        // By this point the constructor has already posted the saving notice on this thread;
        // execute then calls onPreExecute here and writeImage on a worker thread.
        task.execute(saveRequest);
    }

    private static class SaveTask extends AsyncTask<SaveRequest, Void, SaveRequest> {
        /**
         * Second-resolution stamp in the US locale; two saves in the same second get the same
         * name.
         */
        private static final DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        /**
         * Flipped by each task that notifies, so successive saving tickers alternate between text
         * with and without a trailing space.
         */
        private static boolean tickerToggle;
        private final boolean showNotification;
        private final boolean addToGallery;
        private NotificationManager notificationManager;
        private NotificationCompat.Builder notificationBuilder;
        private NotificationCompat.BigPictureStyle pictureStyle;
        private int notificationId;
        /**
         * Used only as the MediaStore title and display name; the file itself is written at
         * filePath.
         */
        private final String fileName;
        /**
         * Milliseconds at construction; DATE_TAKEN stores it as is, DATE_ADDED and DATE_MODIFIED
         * in seconds.
         */
        private final long timestamp;
        private final int width;
        private final int height;
        private final String filePath;
        private SaveCallback callback;

        SaveTask(Context context, final SaveRequest request,
                 NotificationManager notificationManager, int notificationId, String path,
                 boolean showNotification, boolean addToGallery, SaveCallback callback) {

            this.callback = callback;
            Resources res = context.getResources();
            timestamp = System.currentTimeMillis();
            fileName = String.format("snapshot_%s.png", fileNameFormat.format(new Date(timestamp)));
            filePath = path;
            this.width = request.bitmap.getWidth();
            this.height = request.bitmap.getHeight();
            int iconSize = request.iconSize;
            this.showNotification = showNotification;
            this.addToGallery = addToGallery;
            if (this.showNotification) {
                // Square side is the shorter dimension, e.g. 1920x1080 gives 1080.
                int previewBitmapSize = width < height ? width : height;
                Bitmap previewBitmap = Bitmap.createBitmap(
                        previewBitmapSize, previewBitmapSize, request.bitmap.getConfig());
                Canvas previewCanvas = new Canvas(previewBitmap);
                Paint paint = new Paint();
                ColorMatrix desaturateFilter = new ColorMatrix();
                // A saturation of 0.25 keeps a quarter of the colour.
                desaturateFilter.setSaturation(0.25f);
                paint.setColorFilter(new ColorMatrixColorFilter(desaturateFilter));
                Matrix matrix = new Matrix();
                // Centers the crop with integer division: for 1920x1080 the shift is (1080-1920)/2
                // = -420 and 0, so the middle 1080 columns are drawn.
                matrix.postTranslate(
                        (previewBitmapSize - width) / 2, (previewBitmapSize - height) / 2);
                previewCanvas.drawBitmap(request.bitmap, matrix, paint);
                // A translucent white wash (alpha 0x40) over the desaturated preview.
                previewCanvas.drawColor(0x40FFFFFF);
                // Detaches the canvas from the preview bitmap once drawing is done.
                previewCanvas.setBitmap(null);
                final Bitmap iconBitmap =
                        Bitmap.createScaledBitmap(previewBitmap, iconSize, iconSize, true);
                tickerToggle = !tickerToggle;
                this.notificationId = notificationId;
                this.notificationManager = notificationManager;
                notificationBuilder = new NotificationCompat.Builder(context, getChannelId(context))
                        .setTicker(res.getString(R.string.snapshot_saving_ticker)
                                + (tickerToggle ? " " : ""))
                        .setContentTitle(res.getString(R.string.snapshot_saving_title))
                        .setContentText(res.getString(R.string.snapshot_saving_text))
                        .setSmallIcon(R.drawable.ic_notify_msg)
                        .setWhen(System.currentTimeMillis());
                pictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(previewBitmap);
                notificationBuilder.setStyle(pictureStyle);
                Notification n = notificationBuilder.build();
                // FLAG_NO_CLEAR stops the user dismissing the notice while saving; finishSave
                // removes the flag.
                n.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(notificationId, n);
                // Set after the saving notice is posted, so the large icon and the hidden expanded
                // icon only show in the final notice built from this builder.
                notificationBuilder.setLargeIcon(iconBitmap);
                pictureStyle.bigLargeIcon((Bitmap) null);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called execute, before writeImage.
            notifyStart();
        }

        @Override
        protected SaveRequest doInBackground(SaveRequest... params) {
            return writeImage(params);
        }

        @Override
        protected void onPostExecute(SaveRequest saveRequest) {
            finishSave(saveRequest);
        }

        protected SaveRequest writeImage(SaveRequest... params) {
            // saveScreenshot always passes one request; any other count reports failure from the
            // worker thread and returns null.
            if (params.length != 1) {
                notifyFailure();
                return null;
            }

            // Work goes on after cancellation; the bitmap is now null, so the check below sets
            // errorCode 1 and no file is written.
            if (isCancelled()) {
                params[0].clearResult();
                params[0].releaseContext();
            }

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            Context context = params[0].context;
            Bitmap image = params[0].bitmap;
            String path = filePath;

            // A recycled bitmap or a false result from saveBitmap marks the request failed with
            // errorCode 1.
            if (image != null && !image.isRecycled() && ScreenshotUtils.saveBitmap(image, path)) {
                if (addToGallery) {
                    // Whole seconds for the MediaStore date columns, e.g. 1500 ms gives 1.
                    long dateSeconds = timestamp / 1000;
                    // Save the screenshot to the MediaStore
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = context.getContentResolver();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                    // If the insert throws, savedUri stays null and finishSave skips the share
                    // notice.
                    try {
                        params[0].savedUri =
                                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        // a failed insert is ignored
                    }
                }
            } else {
                params[0].errorCode = 1;
            }
            return params[0];
        }

        protected void finishSave(SaveRequest saveRequest) {
            // A cancelled task reports failure and releases its data without touching the
            // notification.
            if (isCancelled()) {
                saveRequest.clearResult();
                saveRequest.releaseContext();
                notifyFailure();
                // Dropping the callback stops any later report from this task.
                callback = null;
                return;
            }

            // errorCode is 1 when writeImage could not write the bitmap.
            if (saveRequest.errorCode > 0) {
                // Show a message
                if (showNotification) {
                    // Uses the same id as the saving notice, so the failure notice replaces it.
                    showFailedNotification(saveRequest.context, notificationManager);
                }
                notifyFailure();
            } else {
                // Show a notification to share the image.
                if (showNotification) {
                    Context context = saveRequest.context;
                    Resources res = context.getResources();

                    Uri uri = saveRequest.savedUri;
                    // With notifications on, a missing MediaStore uri removes the saving
                    // notification without a share one. This happens when addToGallery is false
                    // or the insert failed. With notifications off, the uri is never checked.
                    if (uri == null) {
                        // Removes the saving notice; success is still reported with the file path.
                        notificationManager.cancel(notificationId);
                        notifySuccess(filePath);
                        saveRequest.releaseContext();
                        callback = null;
                        return;
                    }

                    // The subject uses the device's default date-time format.
                    final String subject =
                            String.format("snapshot (%s)",
                            DateFormat.getDateTimeInstance().format(new Date(timestamp)));

                    // Create a share intent
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/png");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    String shareVia = res.getString(R.string.snapshot_share_title);
                    Intent chooserIntent = Intent.createChooser(sharingIntent, shareVia);
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TASK clears any task the chooser would join.
                    chooserIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0,
                    // so the action points at this screenshot's uri.
                    notificationBuilder.addAction(android.R.drawable.ic_menu_share,
                            context.getString(R.string.share),
                            PendingIntent.getActivity(context, 0, chooserIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT));

                    // Create a trash intent
                    Intent trashIntent = new Intent();
                    // Broadcast to TrashScreenshot with the MediaStore uri as a string under this
                    // extra key.
                    trashIntent.setClass(context, TrashScreenshot.class);
                    trashIntent.putExtra("tv.danmaku.player.screenshot.trashscreenshot.SNAPSHOT_URI", uri.toString());
                    notificationBuilder.addAction(android.R.drawable.ic_menu_delete,
                            context.getString(R.string.delete),
                            PendingIntent.getBroadcast(context, 0, trashIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT));

                    // Show the final notification to share this screenshot.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(uri, "image/png");
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Tapping the notice opens the image in a viewer, and auto-cancel then
                    // dismisses it.
                    notificationBuilder
                            .setContentTitle(res.getString(R.string.snapshot_saved_title))
                            .setContentText(res.getString(R.string.snapshot_saved_text))
                            .setContentIntent(PendingIntent.getActivity(
                                    saveRequest.context, 0, viewIntent, 0))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true);

                    Notification n = notificationBuilder.build();
                    // Clears the no-clear flag from the saving notice so the user can swipe this
                    // one away.
                    n.flags &= ~Notification.FLAG_NO_CLEAR;
                    notificationManager.notify(notificationId, n);
                }
                // Success is reported whether or not notifications are shown.
                notifySuccess(filePath);
            }
            // Released only after the notice, which needed the context, is built.
            saveRequest.releaseContext();
            callback = null;
        }

        /**
         * Callback when task start
         */
        private void notifyStart() {
            // Each notify helper skips the report when the callback is null, as it is after
            // finishSave.
            if (callback != null) {
                callback.onTaskStarted();
            }
        }

        /**
         * Callback when success
         */
        private void notifySuccess(String path) {
            if (callback != null) {
                callback.onTaskFinished(path);
            }
        }

        /**
         * Callback when failed
         */
        private void notifyFailure() {
            if (callback != null) {
                callback.onTaskFailed();
            }
        }
    }

    /**
     * Must return a non-null bitmap; applyTransformation throws otherwise.
     */
    public interface SnapshotTransformation {
        Bitmap transform(Bitmap bmp);
    }

    /**
     * Carries the bitmap and context to the worker and the results (savedUri, errorCode) back;
     * errorCode 0 means success.
     */
    private static class SaveRequest {
        Context context;
        Bitmap bitmap;
        Uri savedUri;
        int errorCode;
        int iconSize;

        /**
         * Used on cancellation to drop the bitmap and result.
         */
        void clearResult() {
            bitmap = null;
            savedUri = null;
            iconSize = 0;
        }

        void releaseContext() {
            context = null;
        }
    }

    /**
     * Posts an auto-cancelling failure notice under the shared id, replacing any saving notice.
     */
    private static void showFailedNotification(Context context, NotificationManager nm) {
        Resources res = context.getResources();
        NotificationCompat.Builder failureBuilder = new NotificationCompat.Builder(context, getChannelId(context))
                .setTicker(res.getString(R.string.snapshot_failed_ticker))
                .setContentTitle(res.getString(R.string.snapshot_failed_title))
                .setContentText(res.getString(R.string.snapshot_failed_text))
                .setSmallIcon(R.drawable.ic_notify_msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Notification failureNotice = new NotificationCompat.BigTextStyle(failureBuilder)
                .bigText(res.getString(R.string.snapshot_failed_text))
                .build();
        nm.notify(NOTIFICATION_ID_SHARE, failureNotice);
    }

    @NonNull
    private static String getChannelId(final Context context) {
        // The channel id is passed to every NotificationCompat.Builder in this class.
        return NotificationChannels.getChannelId(context);
    }

    /**
     * onTaskStarted runs on the thread that called execute; onTaskFinished and onTaskFailed run
     * from onPostExecute, except the wrong-count failure, which runs on the worker.
     */
    public interface SaveCallback {

        /**
         * Callback when task start
         */
        void onTaskStarted();

        /**
         * Callback when success
         */
        void onTaskFinished(String path);

        /**
         * Callback when failed
         */
        void onTaskFailed();
    }

}
