package com.bilibili.bplus.following.publish.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the camera and the microphone before a clip is recorded
 * (activity://live/request-record-permission/): RESULT_OK once both are granted, else
 * RESULT_CANCELED; it never stays on the back stack. For a photo (createIntent's camera) only the
 * camera is asked for.
 */
public class VideoClipRecordPermissionCheckActivityOld extends Activity {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String[] CAMERA_ONLY = {Manifest.permission.CAMERA};
    private static final int REQUEST_RECORD = 1;
    private String[] permissions = PERMISSIONS;

    /** from: the screen that asks (reported); camera: a photo, which needs no microphone. */
    public static Intent createIntent(Context context, String from, boolean camera) {
        return new Intent(context, VideoClipRecordPermissionCheckActivityOld.class)
                .putExtra("from", from)
                .putExtra("camera", camera);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("camera", false)) {
            permissions = CAMERA_ONLY;
        }
        if (granted(permissions)) {
            finishWith(RESULT_OK);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD) {
            finishWith(granted(this.permissions) ? RESULT_OK : RESULT_CANCELED);
        }
    }

    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(0, 0);
    }
}
