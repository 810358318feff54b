package app.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.bilibili.lib.account.BiliAccount;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 照相设备管理
 */
public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();
  static final int sdkVersion;
  private final CameraConfigManager configManager;
  private Camera camera;
  private boolean initialized;
  private boolean previewing;
  private final boolean oneShotPreview;
  private final PreviewFrameCallback previewCallback;
  private final AutoFocusCallbackHandler autoFocusCallback;
  private final Context appContext;
  // camera 效果的外框
  private Rect defaultFramingRect;
  private Rect smallFramingRect;

  static {
    int sdk;
    try {
      sdk = Build.VERSION.SDK_INT;
    } catch (NumberFormatException nfe) {
      // Falls back to 10000 if reading the SDK level throws NumberFormatException.
      sdk = 10000;
    }
    sdkVersion = sdk;
  }

  /**
   * Null until init or initForce runs, and getInstance returns null before then.
   */
  private static CameraManager instance;

  /**
   * 初始化 Camera 管理函数
   */
  private CameraManager(Context context) {
    // This is passed as the callback's continuous flag, so onPreviewFrame never clears the preview
    // callback itself.
    oneShotPreview = true;
    // Uses the application context so the singleton does not hold an Activity.
    appContext = context.getApplicationContext();
    configManager = new CameraConfigManager(appContext);
    previewCallback = new PreviewFrameCallback(configManager, oneShotPreview);
    autoFocusCallback = new AutoFocusCallbackHandler();
  }

  public static void init(Context context) {
    initForce(context, false);
  }

  public static void initForce(Context context, boolean force) {
    // With force set, the old instance is dropped without being released. Call closeDriver on it
    // first if it holds a camera.
    if (instance != null && force) {
      instance = null;
    }
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }

  /**
   * Gets the CameraManager singleton instance.
   *
   * @return A reference to the CameraManager singleton.
   */
  public static CameraManager getInstance() {
    return instance;
  }

  /**
   * 设置并打开照相设备
   *
   * @param holder 用来显示照相的 Surface 回调接口
   */
  public void openDriver(SurfaceHolder holder) throws IOException {
    Camera theCamera = camera;
    // Does nothing when a camera is already open. The parameters are applied only on a fresh open.
    if (theCamera == null) {
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException();
      }
      camera = theCamera;
      theCamera.setPreviewDisplay(holder);

      // Runs once per manager, so the sizes read on the first open are kept across later opens.
      if (!initialized) {
        initialized = true;
        configManager.initFromCamera(theCamera);
      }
      configManager.setDesiredParameters(theCamera);
    }
  }

  public void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  /**
   * 开始预览
   */
  public void startPreview() {
    Camera theCamera = camera;
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // Clears both targets so no frame or focus result is delivered after the preview stops.
      previewCallback.setHandler(null, 0);
      autoFocusCallback.setCallback(null, 0);
      previewing = false;
    }
  }

  /**
   * A single preview frame will be returned to the handler supplied. The data will arrive as byte[]
   * in the message.obj field, with width and height encoded as message.arg1 and message.arg2,
   * respectively.
   *
   * @param handler The handler to send the message to.
   * @param message The what field of the message to be sent.
   */
  public void requestPreviewFrame(Handler handler, int message) {
    Camera theCamera = camera;
    // Ignored unless the preview is running.
    if (theCamera != null && previewing) {
      previewCallback.setHandler(handler, message);
      theCamera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * 请求对焦
   */
  public void requestAutoFocus(Handler handler, int message) {
    Camera theCamera = camera;
    if (theCamera != null && previewing) {
      autoFocusCallback.setCallback(handler, message);
      theCamera.autoFocus(autoFocusCallback);
    }
  }

  /**
   * Logged-in users get the smaller, top-anchored rect. Others get the centred default.
   */
  public synchronized Rect getFramingRect() {
    BiliAccount biliAccount = BiliAccount.getInstance(appContext);
    return biliAccount.isLoggedIn() ? getSmallFramingRect() : getDefaultFramingRect();
  }

  public synchronized Rect getDefaultFramingRect() {
    Point screenResolution = configManager.getScreenResolution();
    if (screenResolution == null) {
      // Called early, before init even finished
      return null;
    }

    // Built once and cached, and only after a camera has been opened.
    if (defaultFramingRect == null) {
      if (camera == null) {
        return null;
      }
      // A square with a side of 60% of the display width, centred on screenResolution. For a width
      // of 1080, the side is 648 and the left offset is 216.
      double width = appContext.getResources().getDisplayMetrics().widthPixels * 0.6;
      int size = (int) width;
      int leftOffset = (screenResolution.x - size) / 2;
      int topOffset = (screenResolution.y - size) / 2;
      defaultFramingRect = new Rect(leftOffset, topOffset, leftOffset + size, topOffset + size);
    }
    return defaultFramingRect;
  }

  public synchronized Rect getSmallFramingRect() {
    Point screenResolution = configManager.getScreenResolution();
    if (screenResolution == null) {
      // Called early, before init even finished
      return null;
    }

    if (smallFramingRect == null) {
      if (camera == null) {
        return null;
      }
      DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
      // Sizes are in dp, and the larger pair is used from 900 px of height. At a density of 3 on a
      // 1920 px display, the square is 720 px and sits 240 px from the top.
      int width = dm.heightPixels < 900 ? 210 : 240;
      int height = dm.heightPixels < 900 ? 70 : 80;

      int dimension = (int) (width * dm.density + 0.5f);
      int leftOffset = (screenResolution.x - dimension) / 2;
      int topOffset = (int) (height * dm.density + 0.5f);
      smallFramingRect = new Rect(leftOffset, topOffset, leftOffset + dimension,
          topOffset + dimension);
    }

    return smallFramingRect;
  }

  /**
   * Like {@link #getFramingRect} but coordinates are in terms of the preview frame, not UI.
   */
  private synchronized Rect getFramingRectInPreview() {
    Rect rect = new Rect(getFramingRect());
    Point cameraResolution = configManager.getCameraResolution();
    Point screenResolution = configManager.getScreenResolution();
    // Screen x is scaled by the camera height and screen y by the camera width, because the
    // preview is landscape and the screen portrait. A 1280x720 preview on a 1080x1920 screen gives
    // 0.667 for both, so a left of 216 becomes 144.
    float bili = (1.0f * cameraResolution.y) / (1.0f * screenResolution.x);
    float bili2 = (1.0f * cameraResolution.x) / (1.0f * screenResolution.y);
    rect.left = (int) (rect.left * bili + 0.5f);
    rect.right = (int) (rect.right * bili + 0.5);
    rect.top = (int) (rect.top * bili2 + 0.5);
    rect.bottom = (int) (rect.bottom * bili2 + 0.5);
    return rect;
  }

  /**
   * A factory method to build the appropiate LuminanceSource object based on the format of the
   * preview buffers, as described by Camera.Parameters.
   *
   * @param data A preview frame.
   * @param width The width of the image.
   * @param height The height of the image.
   * @return A LuminanceSource object.
   */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = getFramingRectInPreview();
    int previewFormat = configManager.getPreviewFormat();
    String previewFormatString = configManager.getPreviewFormatString();
    // NV16, NV21 and yuv420p all store the full Y plane first, which is all the luminance source
    // reads. Any other format throws.
    switch (previewFormat) {
      case ImageFormat.NV16:
      case ImageFormat.NV21:
        // The crop rect must fit inside width by height, or PlanarYUVLuminanceSource throws
        // IllegalArgumentException.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(),
            false);
      default:
        // Planar YUV 4:2:0 also keeps all the Y data up front
        if ("yuv420p".equals(previewFormatString)) {
          return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(),
              false);
        }
    }
    throw new IllegalArgumentException("Unsupported picture format: " +
        previewFormat + '/' + previewFormatString);
  }
}
