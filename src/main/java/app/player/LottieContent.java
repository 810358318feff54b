/*
 * Declares drawable content that paints onto a canvas under a transform and alpha, and writes its
 * transformed bounds into a rectangle.
 */
package app.player;

import com.airbnb.lottie.animation.content.Content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface LottieContent extends Content {
    void draw(Canvas canvas, Matrix matrix, int alpha);

    void getBounds(RectF bounds, Matrix matrix);
}
