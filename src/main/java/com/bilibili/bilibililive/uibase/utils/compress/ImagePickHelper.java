/*
 * Starts a camera capture or turns an image pick result into a file path, and reports the outcome
 * to a ResultCallback. The capture side saves a timestamp in a static field and asks the camera to
 * write to a path built from it. onActivityResult must be given the host's result, and for a
 * capture it rebuilds that same path from the stored timestamp. Gallery results are resolved by
 * querying the returned content Uri, and every failure is sent to ErrorReporter2 before onError.
 */
package com.bilibili.bilibililive.uibase.utils.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.io.File;

public class ImagePickHelper {

    public enum ImageSource {
        GALLERY,
        CAMERA
    }

    /**
     * 图片获得结果的回调.
     */
    public interface ResultCallback {
        /**
         * 图片获得成功时回调.
         *
         * @param result 获得的图片路径
         * @param source 图片来源
         */
        void onSuccess(String result,
                       ImageSource source);

        /**
         * 图片获得过程中发生错误时回调.
         *
         * @param e      发生的错误
         * @param source 图片来源
         */
        void onError(Exception e, ImageSource source);

        void onCancel(ImageSource source);
    }


    /**
     * These request codes are the only ones onActivityResult reacts to; results with any other
     * code are ignored.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 800;
    private static final int REQUEST_GALLERY_IMAGE = 801;

    public static void capturePhoto(Activity activity) {
        startCapture(activity);
    }

    /**
     * This holds the timestamp of the most recent capture and names its output file, so
     * handleCameraResult only finds the right path if it has not changed since that capture
     * started.
     */
    private static long lastCaptureTime;

    /**
     * This accepts an Activity or a support Fragment. For any other object, or when no output path
     * can be built, it does nothing.
     */
    private static void startCapture(Object t) {
        if (t instanceof Activity || t instanceof Fragment) {
            lastCaptureTime = System.currentTimeMillis();
            Intent captureIntent;
            // createImagePath runs twice with the same timestamp, so the path that was tested is
            // also the one passed as EXTRA_OUTPUT.
            if (!TextUtils.isEmpty(createImagePath(lastCaptureTime))) {
                Uri uri = Uri.fromFile(new File(createImagePath(lastCaptureTime)));
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if (t instanceof Activity) {
                    ((Activity) t).startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
                }
                if (t instanceof Fragment) {
                    ((Fragment) t).startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
                }
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, ResultCallback callback) {
        if (callback == null) {
            return;
        }

        if (requestCode == REQUEST_CAPTURE_IMAGE || requestCode == REQUEST_GALLERY_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CAPTURE_IMAGE) {
                    handleCameraResult(callback);
                } else {
                    handleGalleryResult(data, activity, callback);
                }
            } else {
                // Any result code other than RESULT_OK counts as a cancel for the matching source.
                if (requestCode == REQUEST_CAPTURE_IMAGE){
                    callback.onCancel(ImageSource.CAMERA);
                }else{
                    callback.onCancel(ImageSource.GALLERY);
                }
            }
        }
    }


    private static void handleCameraResult(ResultCallback callback) {
        try {
            // The path is rebuilt from lastCaptureTime, and the returned Intent is not read.
            callback.onSuccess(createImagePath(lastCaptureTime), ImageSource.CAMERA);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            callback.onError(e, ImageSource.CAMERA);
        }
    }

    private static void handleGalleryResult(Intent data, Activity activity, ResultCallback callback) {
        try {
            // A null Intent makes data.getData() throw, and the catch turns that into onError. A
            // Uri with no matching row gives onSuccess with a null path.
            callback.onSuccess(getPathFromUri(activity, data.getData()), ImageSource.GALLERY);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            callback.onError(e, ImageSource.GALLERY);
        }
    }

    /**
     * This returns the first row's data column. It returns null for a null Uri, a null cursor or
     * an empty result, and it closes the cursor whenever one was returned.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return result;
    }


    /**
     * This builds Pictures/bili/<time>temp.jpg on public external storage, so a time of 1500 gives
     * 1500temp.jpg, and it creates the bili directory as a side effect. It returns null when
     * storage is not mounted.
     */
    private static String createImagePath(long time) {
        File outputDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bili");
        }
        File outputFile = null;
        if (outputDir != null) {
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputFile = new File(outputDir.getAbsolutePath() + File.separator + time + "temp.jpg");
        }
        if (outputFile != null) {
            return outputFile.getAbsolutePath();
        }
        return null;
    }

}
