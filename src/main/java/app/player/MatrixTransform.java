/*
 * Keeps one android Matrix that scale and translate post-concatenate onto, so each call applies
 * after all earlier ones. The getters copy the matrix's nine values out and read a single entry,
 * and reset returns the matrix to identity.
 */
package app.player;

import android.graphics.Matrix;

/**
 * 对 {@link Matrix} 的简单封装：以 postXxx 的方式叠加缩放与平移，并可读取当前的缩放与平移值
 */
public class MatrixTransform {

    private Matrix matrix;
    private float[] values;

    public MatrixTransform() {
        matrix = new Matrix();
    }

    /**
     * Post-scaling also scales any existing translation: scale(2, 2, 0, 0) after translate(10, 0)
     * gives a translateX of 20, while the reverse order gives 10.
     */
    public void scale(float scaleX, float scaleY, float px, float py) {
        matrix.postScale(scaleX, scaleY, px, py);
    }

    public float getScaleX() {
        updateValues();

        return values[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        updateValues();

        return values[Matrix.MSCALE_Y];
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public float getTranslateX() {
        updateValues();

        return values[Matrix.MTRANS_X];
    }

    /**
     * Allocates the value array once and refreshes it on every getter call.
     */
    private void updateValues() {
        if (values == null) {
            values = new float[9];
        }

        matrix.getValues(values);
    }

    public float getTranslateY() {

        updateValues();

        return values[Matrix.MTRANS_Y];
    }

    public void reset() {
        matrix.reset();
    }
}
