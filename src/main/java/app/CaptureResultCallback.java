package app;

/** Hears the camera page's result (VideoEditManager.startCapture); nothing calls it yet. */
public interface CaptureResultCallback {
}
