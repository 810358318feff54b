/*
 * Draws the spanned text on a filled rectangle in the theme's secondary colour, like a tag badge.
 * getSize reports the width of the text's bounding box. draw measures all but the last character
 * for the background and then draws the text in its original colour.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public class TagSpan extends ReplacementSpan {

    final Context context;
    Paint paint;

    public TagSpan(Context context) {
        this.context = context;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), start, end, bounds);
        // bounds.right is where the ink ends, measured from the text start, so trailing spacing
        // adds no width.
        return bounds.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is copied on the first draw to keep its original colour, which is restored
        // after the rectangle is filled.
        if (this.paint == null) {
            this.paint = new Paint(paint);
        }
        // end - 1 leaves the last character out of the background: for "tag " the rectangle covers
        // only "tag".
        int width = getSize(paint, text, start, end - 1, null);
        paint.setColor(ThemeUtils.getColor(context, ResourceIds.Colors.theme_color_secondary));
        canvas.drawRect(x, top, x + width, bottom, paint);
        paint.setColor(this.paint.getColor());
        canvas.drawText(text, start, end, x, y, paint);
    }
}
