package app.player;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs a decoded cover in place: a box blur of the given radius, run the given number of times.
 */
public class CoverBlurProcessor extends BasePostprocessor {
    private final int iterations;
    private final int radius;

    public CoverBlurProcessor(int iterations, int radius) {
        this.iterations = iterations;
        this.radius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, iterations, radius);
    }
}
