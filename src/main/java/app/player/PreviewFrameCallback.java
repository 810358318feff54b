/*
 * Passes a camera preview frame to a Handler as a Message whose obj is the frame's bytes and whose
 * arg1 and arg2 are the camera resolution saved by CameraConfigManager. setHandler arms the
 * callback for one delivery. Once a frame is sent, the handler is cleared, so each further frame
 * needs another setHandler call. Frames that arrive while no handler is set are only logged.
 */
package app.player;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import tv.danmaku.android.log.BLog;

/**
 * Callback for Camera previews
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

  private static final String TAG = PreviewFrameCallback.class.getSimpleName();

  private final CameraConfigManager configManager;
  private final boolean continuous;
  private Handler handler;
  private int previewMessageId;

  PreviewFrameCallback(CameraConfigManager configManager, boolean continuous) {
    this.continuous = continuous;
    this.configManager = configManager;
  }

  void setHandler(Handler handler, int previewMessageId) {
    this.handler = handler;
    this.previewMessageId = previewMessageId;
  }

  /**
   * Handles camera previews. Consumes preview frames and sends a message back to the preview
   * handler with the data.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getCameraResolution();
    // When continuous is false, the callback unregisters itself from the camera on its first
    // frame.
    if (!continuous) {
      camera.setPreviewCallback(null);
    }
    Handler thePreviewHandler = handler;
    if (thePreviewHandler != null) {
      Message message = thePreviewHandler
          .obtainMessage(previewMessageId, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      // Clearing the handler here means a second frame, before setHandler is called again, goes to
      // the log branch.
      handler = null;
    } else {
      BLog.d(TAG, "Got preview callback, but no handler for it");
    }
  }

}
