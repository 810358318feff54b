/*
 * Reads a camera's preview format and the screen size once, picks a preview size whose shape
 * matches the screen, and then writes that size plus flash, zoom and orientation settings back to
 * the camera. initFromCamera must run before setDesiredParameters, because the latter reads
 * cameraResolution, which stays null until the former has run. The getters pass the values saved
 * by initFromCamera on to CameraManager and PreviewFrameCallback. All per-camera state lives in
 * the four fields filled at that point.
 */
package app.player;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import app.player.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 照相设备配置管理
 */
final class CameraConfigManager {

  private static final String TAG = CameraConfigManager.class.getSimpleName();
  /**
   * Splits the comma-separated zoom value lists read in setZoom.
   */
  private static final Pattern COMMA = Pattern.compile(",");

  private final Context context;
  private int previewFormat;
  /**
   * Raw "preview-format" text, kept beside the int so that a format such as "yuv420p" can still be
   * recognised when the int matches no known constant.
   */
  private String previewFormatString;
  private Point screenResolution;
  private Point cameraResolution;

  CameraConfigManager(Context context) {
    this.context = context;
  }

  /**
   * Reads, one time, values from the camera that are needed by the app.
   */
  void initFromCamera(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    previewFormat = parameters.getPreviewFormat();
    previewFormatString = parameters.get("preview-format");

    screenResolution = StatusBarUtils.getScreenSize(context);

    // The chosen size is in the camera's own orientation and is not flipped to match the screen.
    cameraResolution = findBestPreviewSize(parameters, screenResolution);
  }

  void setDesiredParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();

    // Edits to parameters only take effect at the setParameters call at the end, so every change
    // below must come before it.
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

    disableFlash(parameters);

    setZoom(parameters);

    // Rotates the on-screen preview by 90 degrees for a portrait layout; the bytes of preview
    // frames keep the camera's orientation.
    camera.setDisplayOrientation(90);
    camera.setParameters(parameters);
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  Point getScreenResolution() {
    return screenResolution;
  }

  int getPreviewFormat() {
    return previewFormat;
  }

  String getPreviewFormatString() {
    return previewFormatString;
  }

  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
    // Without a list of supported sizes, falls back to the size the camera currently reports.
    if (rawSupportedSizes == null) {
      Camera.Size defaultSize = parameters.getPreviewSize();
      if (defaultSize == null) {
        throw new IllegalStateException("Parameters contained no preview size!");
      }
      return new Point(defaultSize.width, defaultSize.height);
    }

    // Sort by size, descending
    List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
    Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
      @Override
      public int compare(Camera.Size a, Camera.Size b) {
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;

        // Largest area first, so after filtering, index 0 holds the largest size that is left.
        return bPixels < aPixels ? -1 : bPixels > aPixels ? 1 : 0;
      }
    });

    StringBuilder previewSizesString = new StringBuilder();
    for (Camera.Size size : supportedPreviewSizes) {
      previewSizesString.append(size.width).append('x').append(size.height).append(' ');
    }

    // Ratio of the long side to the short side, so it does not depend on screen orientation; for
    // 1080x1920 it is about 1.778.
    double screenAspectRatio = screenResolution.x < screenResolution.y
        ? (double) screenResolution.y / (double) screenResolution.x
        : (double) screenResolution.x / (double) screenResolution.y;

    // Remove sizes that are unsuitable
    Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
    while (it.hasNext()) {
      Camera.Size supportedPreviewSize = it.next();
      int realWidth = supportedPreviewSize.width;
      int realHeight = supportedPreviewSize.height;
      // Drops anything under 153,600 pixels (320x480), for example 320x240.
      if (realWidth * realHeight < 320 * 480) {
        it.remove();
        continue;
      }

      // Each candidate is turned to landscape, so its ratio is also long side over short side.
      boolean isCandidatePortrait = realWidth < realHeight;
      int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
      int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

      double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
      double distortion = Math.abs(aspectRatio - screenAspectRatio);
      // Against a 1.778 screen, 1280x720 gives 1.778 with distortion 0 and stays, while 800x600
      // gives 1.333 with distortion of about 0.444 and is removed.
      if (distortion > 0.15) {
        it.remove();
        continue;
      }

      // An exact match ends the search early and returns the camera size unflipped.
      if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
        return new Point(realWidth, realHeight);
      }
    }

    // If no exact match, use largest preview size.
    if (!supportedPreviewSizes.isEmpty()) {
      // The list is still in descending order and now holds only sizes that passed both filters,
      // so index 0 is the largest acceptable one.
      Camera.Size largestPreview = supportedPreviewSizes.get(0);
      return new Point(largestPreview.width, largestPreview.height);
    }

    // If there is nothing at all suitable, return current preview size
    Camera.Size defaultPreview = parameters.getPreviewSize();
    // Reached only when every supported size was filtered out.
    if (defaultPreview == null) {
      throw new IllegalStateException("Parameters contained no preview size!");
    }
    return new Point(defaultPreview.width, defaultPreview.height);
  }

  /**
   * Works in tenths of zoom so that values compare as ints, and returns the listed value closest
   * to tenDesiredZoom; on a tie the earlier value is kept. For "1.0,2.0,3.0" and 27, the tenths
   * are 10, 20 and 30 at distances 17, 7 and 3, so 30 wins. The best value starts at 0, so a list
   * whose values all lie further from the target than 0 does returns 0.
   */
  private static int findClosestZoom(CharSequence values, int tenDesiredZoom) {
    int tenBestValue = 0;
    for (String stringValue : COMMA.split(values)) {
      stringValue = stringValue.trim();
      double value;
      try {
        value = Double.parseDouble(stringValue);
      } catch (NumberFormatException nfe) {
        // Any token that is not a number ends the search and returns the desired value unchanged;
        // an empty string splits into one empty token and also ends here.
        return tenDesiredZoom;
      }
      int tenValue = (int) (10.0 * value);
      if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
        tenBestValue = tenValue;
      }
    }
    return tenBestValue;
  }

  private void disableFlash(Camera.Parameters parameters) {
    // Flash is switched off only when the camera lists flash modes at all.
    if (parameters.getSupportedFlashModes() != null) {
      parameters.set("flash-mode", "off");
    }
  }

  private void setZoom(Camera.Parameters parameters) {

    String zoomSupportedString = parameters.get("zoom-supported");
    // Zoom is skipped only when "zoom-supported" is present and not "true"; when the key is
    // missing, the rest of the method runs.
    if (zoomSupportedString != null && !Boolean.parseBoolean(zoomSupportedString)) {
      return;
    }

    // Target zoom in tenths, starting at 2.7x and only ever lowered by the limits below.
    int tenMaxZoom = 27;
    String maxZoomString = parameters.get("max-zoom");
    if (maxZoomString != null) {
      try {
        // "max-zoom" is a decimal factor, so 2.0 becomes 20 tenths.
        int tenMotZoom = (int) (10.0 * Double.parseDouble(maxZoomString));
        if (tenMaxZoom > tenMotZoom) {
          tenMaxZoom = tenMotZoom;
        }
      } catch (NumberFormatException nfe) {
        Log.w(TAG, "Bad max-zoom: " + maxZoomString);
      }
    }

    String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
    if (takingPictureZoomMaxString != null) {
      try {
        // Unlike "max-zoom", this value is already in tenths and is parsed as an int.
        int tenMaxPictureZoom = Integer.parseInt(takingPictureZoomMaxString);
        if (tenMaxZoom > tenMaxPictureZoom) {
          tenMaxZoom = tenMaxPictureZoom;
        }
      } catch (NumberFormatException nfe) {
        Log.w(TAG, "Bad taking-picture-zoom-max: " + takingPictureZoomMaxString);
      }
    }

    String motZoomValuesString = parameters.get("mot-zoom-values");
    if (motZoomValuesString != null) {
      // Snaps the capped target to the nearest listed zoom value, which can lie above the cap.
      tenMaxZoom = findClosestZoom(motZoomValuesString, tenMaxZoom);
    }

    String motZoomStepString = parameters.get("mot-zoom-step");
    if (motZoomStepString != null) {
      try {
        double motZoomStep = Double.parseDouble(motZoomStepString.trim());
        int tenZoomStep = (int) (10.0 * motZoomStep);
        // Rounds down to a whole number of steps: a step of 0.5 is 5 tenths, so 27 becomes 25.
        // Steps below 0.2 truncate to 0 or 1 and are ignored, which also keeps the modulo from
        // dividing by zero.
        if (tenZoomStep > 1) {
          tenMaxZoom -= tenMaxZoom % tenZoomStep;
        }
      } catch (NumberFormatException nfe) {
      }
    }

    // "zoom" takes the value as a decimal
    if (maxZoomString != null || motZoomValuesString != null) {
      // Written only when a limit or a value list was found; 25 tenths, for example, is written as
      // "2.5".
      parameters.set("zoom", String.valueOf(tenMaxZoom / 10.0));
    }

    // "taking-picture-zoom" takes the value in tenths
    if (takingPictureZoomMaxString != null) {
      // Written only when "taking-picture-zoom-max" was present, using the same tenths value as
      // "zoom".
      parameters.set("taking-picture-zoom", tenMaxZoom);
    }
  }

}
