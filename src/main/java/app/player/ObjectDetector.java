/*
 * Defines a detector that turns a bitmap into a list of Recognition results, each holding an id,
 * title, confidence and bounding box.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface ObjectDetector {
  java.util.List<Recognition> detect(Bitmap bitmap);

  class Recognition {

    private final String title;
    private final String label;
    private final Float confidence;
    private RectF boundingBox;

    public Recognition(String id, String title, Float confidence, RectF boundingBox) {
      this.label = id;
      this.title = title;
      this.confidence = confidence;
      this.boundingBox = boundingBox;
    }


    public Float getConfidence() {
      return confidence;
    }

    /**
     * Null parts are left out; id "0", title "box" and confidence 0.875f print as "[0] box
     * (87.5%)" followed by the box, with the trailing space trimmed.
     */
    @Override
    public String toString() {
      String resultString = "";
      if (label != null) {
        resultString += "[" + label + "] ";
      }

      if (title != null) {
        resultString += title + " ";
      }

      if (confidence != null) {
        resultString += String.format("(%.1f%%) ", confidence * 100.0f);
      }

      if (boundingBox != null) {
        resultString += boundingBox + " ";
      }

      return resultString.trim();
    }
  }
}
