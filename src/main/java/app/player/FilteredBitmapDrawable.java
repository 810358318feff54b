/*
 * Draws one bitmap with dithering and bitmap filtering on, stretched to the drawable's bounds when
 * they are set. Its size is read once from the bitmap at construction, and alpha and color filter
 * go through the shared Paint.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FilteredBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;
    protected int width;
    protected int height;

    public FilteredBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
        } else {
            // A null bitmap gives 0 by 0 sizes, and draw paints nothing.
            this.width = this.height = 0;
        }
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped, since drawing it would throw.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            Rect bounds = this.getBounds();
            // With non-empty bounds the whole bitmap is stretched to fill them; with empty bounds
            // it is drawn at natural size from the top-left corner.
            if (!bounds.isEmpty()) {
                canvas.drawBitmap(this.bitmap, null, bounds, this.paint);
            } else {
                canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, reported whatever the bitmap's actual pixels are.
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getMinimumWidth() {
        return this.width;
    }

    @Override
    public int getMinimumHeight() {
        return this.height;
    }
}
