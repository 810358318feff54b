/*
 * Builds a matched pair of text paints for outlined text, a plain fill and a wider fill-and-stroke
 * outline; the single-argument constructor gives white text with a black outline.
 */
package app.player;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class DualPaintHolder {

  private final Paint fillPaint = new Paint();
  private final Paint strokePaint;
  private final float textSize;

  public DualPaintHolder(float textSize) {
    this(Color.WHITE, Color.BLACK, textSize);
  }

  public DualPaintHolder(int fillColor, int strokeColor, float textSize) {
    fillPaint.setTextSize(textSize);
    fillPaint.setColor(fillColor);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(false);
    fillPaint.setAlpha(0xFF);
    strokePaint = new Paint();
    strokePaint.setTextSize(textSize);
    strokePaint.setColor(strokeColor);
    strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Outline width scales with the text size, so a 24 px size gives a 3 px stroke.
    strokePaint.setStrokeWidth(textSize / 8);
    strokePaint.setAntiAlias(false);
    strokePaint.setAlpha(0xFF);
    this.textSize = textSize;
  }

  public void setTypeface(Typeface typeface) {
    fillPaint.setTypeface(typeface);
    strokePaint.setTypeface(typeface);
  }

}
