/*
 * Hands one camera preview frame to a registered Handler as a message carrying the camera
 * resolution and the raw bytes. It then forgets the handler, so each setHandler yields at most one
 * message.
 */
package app.player;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.bilibili.api.base.util.BiliLog;

final class PreviewFrameCallback2 implements Camera.PreviewCallback {

    private static final String TAG = PreviewFrameCallback2.class.getSimpleName();

    private final CameraConfigManager2 configManager;
    private Handler handler;
    private int message;
    private final boolean useOneShot;

    PreviewFrameCallback2(CameraConfigManager2 configManager, boolean useOneShot) {
        this.configManager = configManager;
        this.useOneShot = useOneShot;
    }

    void setHandler(Handler handler1, int message1) {
        this.handler = handler1;
        this.message = message1;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // With useOneShot false the callback unregisters itself from the camera after the first
        // frame.
        if (!useOneShot) {
            camera.setPreviewCallback(null);
        }


            Handler handler1 = handler;
            if (handler != null) {
                Message message1 = handler1.obtainMessage(message, cameraResolution.x,
                        cameraResolution.y, data);
                message1.sendToTarget();
                handler = null;
            } else {
                // Frames arriving with no handler set, such as after stopPreview, are only logged.
                BiliLog.d(TAG, "Got preview callback, but no handler for it");
            }


    }

}
