/*
 * Single-method hook that takes a RectF of bounds and a Matrix.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface DanmakuTransformer {

    void transform(RectF bounds, Matrix matrix);
}
