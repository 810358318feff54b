/*
 * Drives a camera preview and encoder for live broadcasting. setupCamera configures the
 * GLCameraEncoderView and calls startRecording, which builds an output session through
 * LiveStreamFactory and a CameraEncoder on it. Later calls swap or rebuild that session and hand
 * it, with the encoder, to the StreamingServiceManager singleton to start, append, pause or stop
 * streaming. The view and encoder stay null until setupCamera runs, so methods that use them need
 * it first. An accelerometer listener reads the shared recordingSession and sets the camera
 * rotation once the device orientation settles.
 */
package app.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bilibili.api.base.util.BiliLog;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingServiceManager;

import io.lanbevio.sdk.av.CameraEncoder;
import io.lanbevio.sdk.av.FullFrameRect;
import io.lanbevio.sdk.av.gpuimage.GlFilter;
import io.lanbevio.sdk.view.GLCameraEncoderView;

import java.io.IOException;

public class BroadcastHelper {
    /**
     * Both are passed to every createBroadcaster call, so a change applies only to sessions
     * created after it.
     */
    private int cameraFacing = 0;
    private int encoderOption = 0;
    GLCameraEncoderView cameraView;
    private Context context;
    private io.lanbevio.sdk.av.OutputSession recordingSession;
    CameraEncoder encoder;

    /**
     * Classifies the accelerometer y reading (values[1]). Beyond ±10 it is ignored, inside ±5.5 it
     * counts as landscape (1), and beyond ±7.5 as portrait (0). The 5.5–7.5 band changes nothing,
     * so small swings near one boundary don't toggle the state. A rotation is pushed only when the
     * session reports isLandscapeRotation().
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        final int threshold = 5;
        // Consecutive-reading counters, indexed by orientation: 0 portrait, 1 landscape.
        int[] counts = new int[2];
        // -1 means nothing has been applied yet, so the first stable reading of either kind acts.
        int lastOrientation = -1;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (recordingSession == null) {
                return;
            }
            if ((sensorEvent.values[1] > 10) || (sensorEvent.values[1] < -10)) {
                return;
            } else if ((sensorEvent.values[1] < 5.5) && (sensorEvent.values[1] > -5.5)) {
                if (lastOrientation != 1 && isStable(1)) {
                    if (recordingSession.isLandscapeRotation()) {
                        if (sensorEvent.values[0] > 0) {
                            StreamingServiceManager.getInstance().setCameraRotation(FullFrameRect.SCREEN_ROTATION.LANDSCAPE);
                        } else {
                            StreamingServiceManager.getInstance().setCameraRotation(FullFrameRect.SCREEN_ROTATION.UPSIDEDOWN_LANDSCAPE);
                        }
                    }
                    // This is recorded even when isLandscapeRotation() is false, so the rotation is not retried
                    // until the orientation flips and returns.
                    lastOrientation = 1;
                }
            } else if ((sensorEvent.values[1] > 7.5) || (sensorEvent.values[1] < -7.5)) {
                if (lastOrientation != 0 && isStable(0)) {
                    if (recordingSession.isLandscapeRotation()) {
                        if (sensorEvent.values[1] > 0) {
                            StreamingServiceManager.getInstance().setCameraRotation(FullFrameRect.SCREEN_ROTATION.VERTICAL);
                        } else {
                            StreamingServiceManager.getInstance().setCameraRotation(FullFrameRect.SCREEN_ROTATION.UPSIDEDOWN_VERTICAL);
                        }
                    }
                    lastOrientation = 0;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        // An orientation counts only after more than `threshold` consecutive readings.
        private boolean isStable(int orientation) {
            // With threshold 5, the sixth reading in a row returns true, and one reading of the
            // other orientation resets this streak. Ignored readings never reach here, so they
            // neither add to nor break a streak. Once lastOrientation matches, the &&
            // short-circuit stops counting.
            counts[orientation]++;
            counts[orientation == 0 ? 1 : 0] = 0;
            return counts[orientation] > threshold;
        }
    };
    private boolean isPortrait;
    private String outputPath;

    public BroadcastHelper(Context context, int cameraFacingDirection) {
        this.context = context;
        this.cameraFacing = cameraFacingDirection;
    }

    public void setupCamera(GLCameraEncoderView cameraEncoderView,
                            boolean isPortrait,
                            int bitRate,
                            int screenRotation,
                            String outputPath) {
        // The view must be set before startRecording, which attaches the new encoder's preview to
        // cameraView.
        cameraView = cameraEncoderView;
        cameraView.setAutoFocus(true);
        cameraView.setPortial(isPortrait);
        cameraView.setRotation(screenRotation);
        cameraView.setKeepScreenOn(true);
        startRecording(outputPath, bitRate, isPortrait);
    }

    public void setRotation(int screenRotation) {
        cameraView.setRotation(screenRotation);
    }

    public void setPortraitPreview(boolean isPortrait) {
        cameraView.setPortraitPreview(isPortrait);
    }

    /**
     * Collapses the encoder state to two values: 0 when the encoder reports 0, 1 for any other
     * state.
     */
    public int getEncoderState() {
        return (encoder.getState() == 0 ? 0 : 1);
    }

    /** The encoder option (a bitrate mode) of the sessions created from now on. */
    public void setEncoderOption(int option) {
        encoderOption = option;
    }

    public void setCameraFacing(int direction) {
        cameraFacing = direction;
    }

    public String getCameraId() {
        return cameraView.getFlashMode();
    }

    /**
     * Creates a fresh session and a new CameraEncoder bound to it at bitRate, then attaches the
     * preview. The path and orientation are kept so reopenCamera can rebuild the same session.
     */
    public void startRecording(String path, int bitRate, boolean portrait) {
        outputPath = path;
        isPortrait = portrait;
        recordingSession = LiveStreamFactory.createBroadcaster(context, path, portrait, encoderOption, cameraFacing);
        encoder = new CameraEncoder(recordingSession, bitRate);
        encoder.setPreviewDisplay(cameraView);
    }

    /**
     * Unlike startRecording, this keeps the existing encoder and only swaps its session, so the
     * encoder must already exist.
     */
    public void startStreaming(String output, boolean portrait) throws IOException {
        outputPath = output;
        isPortrait = portrait;
        recordingSession = LiveStreamFactory.createBroadcaster(context, output, portrait, encoderOption, cameraFacing);
        encoder.setSession(recordingSession);
    }

    /**
     * Only builds and stores the session; startPublish later hands it, with the encoder, to the
     * streaming manager.
     */
    public void prepareSession(String outputPath, boolean isPortrait) {
        this.outputPath = outputPath;
        this.isPortrait = isPortrait;
        recordingSession = LiveStreamFactory.createBroadcaster(context, outputPath, isPortrait, encoderOption, cameraFacing);
    }

    public void startPublish() throws IOException {
        StreamingServiceManager.getInstance().startCameraStreaming(recordingSession, encoder);
    }

    public void stopPublish() throws IOException {
        StreamingServiceManager.getInstance().appendCameraStream(recordingSession);
    }

    public void pauseRecording() {
        // resumeRecording undoes these two steps in reverse order: the preview first, then the
        // frames.
        encoder.pauseFrames();
        encoder.pausePreview();
    }

    public void resumeRecording() {
        encoder.resumePreview();
        encoder.resumeFrames();
    }

    public void startPreview() {
        // Any exception from stopping the stream falls back to releasing the camera and unbinding
        // the streaming service.
        try {
            StreamingServiceManager.getInstance().stopCameraStreaming();
        } catch (Exception e) {
            release();
            StreamingServiceManager.getInstance().unbindService();
        }
    }

    public void release() {
        encoder.stopPreview();
        // A failure here is logged and swallowed, so the manager's camera streamer is still
        // cleared.
        try {
            encoder.releaseCamera();
        } catch (Exception e) {
            BiliLog.logError("Broadcasthelper", "强制释放摄像头预览资源失败\r\n" + DialogUtils2.getStackTraceString(e));
        }

        StreamingServiceManager.getInstance().clearCameraStreamer();
    }

    public void showPreview() {
        StreamingServiceManager.getInstance().pauseCameraStreaming();
    }

    public void reopenCamera() {
        // Uses the last stored path and orientation with the current encoder option and facing, so
        // values set through setEncoderOption or setCameraFacing take effect here.
        recordingSession = LiveStreamFactory.createBroadcaster(context, outputPath, isPortrait, encoderOption, cameraFacing);
        StreamingServiceManager.getInstance().appendCameraStreamNoDelay(recordingSession);

    }

    public void setFilter(GlFilter filter) {
        encoder.setFilter(filter);
    }

    public void registerOrientationListener(Context context) {
        // A null context is ignored; unregisterOrientationListener removes this same listener
        // instance.
        if (context != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterOrientationListener(Context context) {
        if (context != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(orientationListener);
        }
    }

    public boolean isEncoding() {
        return encoder.getEncodingState() == 1;
    }
}
