/*
 * Opens one camera, runs its preview and crops preview frames into ZXing luminance sources. init
 * creates the shared instance, and openDriver opens and configures the camera on a SurfaceHolder.
 * startPreview must come before requestPreviewFrame and requestAutoFocus, which do nothing unless
 * previewing. Each request arms a one-shot callback that reports to a Handler, and stopPreview
 * disarms both.
 */
package app.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager2 {

    /**
     * SDK level read once at class load, falling back to 10000 if reading it throws
     * NumberFormatException.
     */
    static final int SDK_VERSION;

    static {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (NumberFormatException nfe) {
            sdkInt = 10000;
        }
        SDK_VERSION = sdkInt;
    }

    private static final String TAG = CameraManager2.class.getSimpleName();

    private static CameraManager2 instance;

    private final CameraConfigManager2 configManager;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;
    /**
     * Passed as useOneShot, so the preview callback never unregisters itself;
     * setOneShotPreviewCallback limits delivery instead.
     */
    private final boolean usePreviewCallback = true;
    private final PreviewFrameCallback2 previewCallback;

    private final Context context;
    private final AutoFocusCallbackHandler autoFocusCallback;

    private CameraManager2(Context context) {
        this.context = context.getApplicationContext();
        this.configManager = new CameraConfigManager2(this.context);
        previewCallback = new PreviewFrameCallback2(configManager, usePreviewCallback);
        autoFocusCallback = new AutoFocusCallbackHandler();
    }


    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager2(context);
        }
    }

    public static CameraManager2 get() {
        return instance;
    }


    /**
     * Does nothing while a camera is open. Camera parameters are read only on the first open in
     * this manager's life, but the desired parameters are applied on every open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);

            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }

            configManager.setDesiredCameraParameters(camera);
        }
    }


    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }


    public void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
        }
    }


    /**
     * Clearing both handlers makes frames or focus results that arrive late only log.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setCallback(null, 0);
            previewing = false;
        }
    }


    /**
     * The handler gets one message: preview width and height as arg1/arg2, and the frame bytes as
     * obj.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        Camera camera = this.camera;
        if (camera != null && previewing) {
                previewCallback.setHandler(handler, message);
                camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setCallback(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }



    /**
     * Null until the screen resolution is known and a camera is open; after that the rect is
     * cached. It is a square 72% of display width, centred horizontally, with its top at a quarter
     * of the spare height. On a 1080x1920 screen: width 777, paddingX 151, paddingY (1920-777)/4 =
     * 285, giving (151, 285, 928, 1062).
     */
    public synchronized Rect getFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        if (screenResolution == null) {
            return null;
        }
        if (framingRect == null) {
            if (camera == null) {
                return null;
            }
            int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.72);
            int height = (int) (width * 1);
            int paddingX = (screenResolution.x - width) / 2;
            int paddingY =(screenResolution.y - height) / 4;
            framingRect = new Rect(paddingX, paddingY, paddingX + width, paddingY + height);
        }
        return framingRect;
    }

    /**
     * Maps screen to preview coordinates with axes swapped, multiplying before dividing. Camera
     * 1280x720 on a 1080x1920 screen turns left 151 into 151*720/1080 = 100 and top 285 into
     * 285*1280/1920 = 190. Cached after the first call.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();

            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            Rect rect = new Rect(framingRect);
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;

            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }


    /**
     * Crops a full width x height frame to the preview rect without flipping. Only the two YCbCr
     * semi-planar formats or "yuv420p" are accepted; others throw IllegalArgumentException.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        PlanarYUVLuminanceSource source;
        switch (previewFormat) {
            case PixelFormat.YCbCr_420_SP:
            case PixelFormat.YCbCr_422_SP:
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
                        rect.top, rect.width(), rect.height(), false);
                break;
            default:
                if ("yuv420p".equals(previewFormatString)) {
                    source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
                            rect.top, rect.width(), rect.height(), false);
                } else {
                    throw new IllegalArgumentException("Unsupported picture format: " +
                            previewFormat + '/' + previewFormatString);
                }
        }

        return source;
    }

}
