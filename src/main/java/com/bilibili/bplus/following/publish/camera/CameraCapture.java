package com.bilibili.bplus.following.publish.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.player.ErrorReporter2;

/**
 * Takes one still photo with the open camera: the JPEG is turned upright (the sensor's
 * orientation plus the device rotation set as the extra rotation), saved in the public DCIM/Camera
 * folder, and handed to the capture callback; the preview starts again for the next shot.
 */
public final class CameraCapture {
    private static final CameraCapture INSTANCE = new CameraCapture();
    private int extraRotation;

    public static CameraCapture getInstance() {
        return INSTANCE;
    }

    /** The device's rotation in degrees (0, 90, 180, 270). */
    public void setExtraRotation(int rotation) {
        extraRotation = rotation;
    }

    public void takePicture(@Nullable Camera camera, int cameraId, final CameraManager.CaptureCallback callback) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        final int rotation = front ? (info.orientation - extraRotation + 360) % 360 : (info.orientation + extraRotation) % 360;
        callback.onCaptureStart();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                cam.startPreview();
                if (data == null) {
                    return;
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    save(data, rotation, dir, file);
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                    return;
                }
                callback.onCaptureComplete(file, front);
                callback.onPhotoSaved(file);
            }
        });
    }

    private static void save(byte[] jpeg, int rotation, File dir, File file) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (rotation == 0) {
                out.write(jpeg);
                return;
            }
            Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (source == null) {
                out.write(jpeg);
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
    }
}
