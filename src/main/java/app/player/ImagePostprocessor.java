package app.player;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/**
 * The blur that covers pass through (Fresco's iterative box blur): ImagePostprocessor(iterations,
 * blurRadius).
 */
public class ImagePostprocessor extends IterativeBoxBlurPostProcessor {

    public ImagePostprocessor(int iterations, int blurRadius) {
        super(iterations, blurRadius);
    }
}
