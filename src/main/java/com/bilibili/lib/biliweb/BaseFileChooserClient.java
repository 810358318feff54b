/*
 * Connects a web page's file-input request to a picker activity and hands the chosen file back to
 * the page. onShowFileChooser stores the page's callback, builds an intent from the chooser
 * options and lets the subclass start the picker. The host must then forward the picker's result
 * to onActivityResult, which answers the stored callback and clears it. At most one callback is
 * pending: a new request, or a failed start, first answers the old one with null.
 */
package com.bilibili.lib.biliweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.webkit.WebChromeClient;

import app.player.ResourceIds16;
import app.player.ToastHelper;

import com.bilibili.app.comm.hybrid.BiliWebChromeClient;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.bh.interfaces.ResultCallback;

import java.io.File;

/**
 * 文件(图片)选择处理
 */
public abstract class BaseFileChooserClient extends BiliWebChromeClient {
    /**
     * The page callback still waiting for an answer, or null when none is pending. It is declared
     * as a raw type and holds the Uri[] callback passed to onShowFileChooser.
     */
    private ResultCallback filePathCallback = null;

    @Override
    public boolean onShowFileChooser(BiliWebView webView, ResultCallback<Uri[]> filePathCallback, FileChooserOptions fileChooserParams) {
        // An older request may still be open; it is answered with null here so it is not silently
        // replaced.
        clearPendingCallback();
        this.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        return handleChooserIntent(intent);
    }

    /**
     * Always returns true, even when the chooser could not be started. In that case the callback
     * is answered with null at once, and a thrown error also shows a toast.
     */
    private boolean handleChooserIntent(Intent intent) {
        try {
            // A false return means no picker was shown, so no result will ever arrive and the
            // callback is cancelled at once.
            if (!startChooserActivity(intent)) {
                clearPendingCallback();
            }
        } catch (Exception e) {
            clearPendingCallback();
            ToastHelper.showShort(getHostContext().getApplicationContext(), ResourceIds16.string.error_selecting_file);
        }
        return true;
    }

    /**
     * Does nothing when no callback is pending, so calling it twice is harmless.
     */
    private void clearPendingCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (filePathCallback != null) {
            // A cancelled pick, a null intent or an intent without a data Uri all answer null.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // From Lollipop on, the platform parser builds the Uri array. Older versions use
                // resolveImagePath, whose null result is still sent as the one-element array
                // [null].
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                } else {
                    Uri[] fileUri = new Uri[1];
                    fileUri[0] = resolveImagePath(data.getData());
                    filePathCallback.onReceiveValue(fileUri);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }
            // Cleared after every answer, so a second result for the same request is ignored.
            filePathCallback = null;
        }
    }

    /**
     * Reads the media DATA column for the Uri and returns a file Uri only if that path ends in a
     * png, jpg, jpeg or gif suffix, written all lower or all upper case, and the file exists;
     * otherwise it returns null. For example, a path ending in .Jpg is rejected.
     */
    private Uri resolveImagePath(Uri uri) {
        Uri imageUri = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getHostContext().getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            String path = null;
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }
            if (path != null) {
                if (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG") ||
                        path.endsWith(".gif") || path.endsWith(".GIF") || path.endsWith(".jpeg") || path.endsWith(".JPEG")) {
                    File temp = new File(path);
                    if (temp.exists()) {
                        imageUri = Uri.fromFile(temp);
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * 启动文件选择的Activity
     *
     * @param intent 使用来开启Activity的Intent
     */
    protected abstract boolean startChooserActivity(Intent intent);

    @NonNull
    protected abstract Context getHostContext();
}
