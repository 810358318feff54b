/*
 * Acts as a pass-through screen that sends a non-live-channel user to login, then asks for storage
 * permission through PermissionHelper. A grant opens PaintingEditActivity. A refusal shows an
 * explanation toast, and a fault ends the screen quietly. Permission results reach
 * PermissionHelper through onRequestPermissionsResult, which completes the task that
 * checkStoragePermission waits on. In every case the activity finishes with no transition
 * animation.
 */
package com.bilibili.bplus.painting.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.AppEnvironment;
import app.player.DialogUtils2;
import app.player.R2;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;
import com.bilibili.lib.ui.PermissionHelper;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;

public class PaintingPermissionCheckActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is opened without waiting for its result, and the permission request starts right
        // after it in the same onCreate.
        if (!AppEnvironment.isLiveChannel()) {
            LoginNavigator.openLogin(this);
        }
        checkStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results on to PermissionHelper so the request started in checkStoragePermission
        // can finish its task.
        PermissionHelper.onActivityPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void checkStoragePermission() {
        // The continuation runs on Task.UI_THREAD_EXECUTOR, so the toast, finish and startActivity
        // all happen on the main thread.
        PermissionHelper
                .requestStoragePermission(this)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Either flag ends the activity without opening the editor. Only a refusal
                        // (cancelled) also shows the storage-permission explanation toast.
                        if (task.isFaulted() || task.isCancelled()) {
                            if (task.isCancelled()) {
                                ToastHelper.showShort(
                                        PaintingPermissionCheckActivity.this,
                                        DialogUtils2.getStringWithAppName(
                                                PaintingPermissionCheckActivity.this,
                                                R2.StringRes2.dialog_msg_request_sdcard_write_permission
                                        )
                                );
                            }
                            finishSilently();
                        } else {
                            openEditor();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void finishSilently() {
        finish();
        // Passing zero for both animations makes the finish look instant instead of playing the
        // default exit transition.
        overridePendingTransition(0, 0);
    }

    private void openEditor() {
        // Starts the editor first and then finishes this screen, so only the editor stays on the
        // back stack.
        startActivity(new Intent(this, PaintingEditActivity.class));
        finishSilently();
    }
}
