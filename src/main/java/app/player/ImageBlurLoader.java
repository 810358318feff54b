package app.player;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;

/**
 * Blurs bitmaps on the CPU: three passes of Fresco's box blur of the given radius, which come close
 * to a gaussian blur.
 */
public class ImageBlurLoader {

    /**
     * Returns the blurred bitmap: sentBitmap itself when canReuseInBitmap and it is mutable, else
     * a copy. A radius below 1 returns the bitmap unchanged.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, radius);
        return bitmap;
    }
}
