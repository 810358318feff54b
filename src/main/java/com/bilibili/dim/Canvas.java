/*
 * Renders paths, text, images and linear gradients into an ARGB bitmap of width×height times
 * scale, taking coordinates with y pointing up. Callers set a transform with setTransform, a clip
 * with setClipPath and paint state with setPaint. Each draw call then appends a y-flip about the
 * canvas centre and the scale to mMatrix, applies it with the clip, draws, and restores the canvas
 * state. Paths arrive as flat float arrays decoded by pointsArrayApplyToPath, and one paint object
 * carries style, colour, shadow and text size between calls.
 */
package com.bilibili.dim;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class Canvas {

    private final TextPaint mPaint;
    private final android.graphics.Canvas mCanvas;

    private final Path mClipPath;
    private final Path mPath;

    /**
     * Current transform from caller coordinates; draw calls append to it in place, so its value
     * carries over until setTransform overwrites all nine values.
     */
    private final Matrix mMatrix;

    Rect mMeasureBounds = new Rect();
    Rect mMeasureBounds1 = new Rect();

    private int mWidth;
    private int mHeight;
    private final float mScale;

    private Bitmap mBitmap;

    /**
     * Turns four 0..1 floats into a packed ARGB int, rounding each channel to the nearest of
     * 0..255: alpha 1.0 gives 255, and 0.5 gives (int)(127.5 + 0.5) = 128 in the top byte.
     */
    static int argb(float alpha, float red, float green, float blue) {
        return ((int) (alpha * 255.0f + 0.5f)) << 24 |
                ((int) (red * 255.0f + 0.5f)) << 16 |
                ((int) (green * 255.0f + 0.5f)) << 8 |
                ((int) (blue * 255.0f + 0.5f));
    }

    /**
     * A point (x, y) starts each subpath with moveTo, and after that each six floats add one cubic
     * curve. POSITIVE_INFINITY in an x slot closes the subpath, and NEGATIVE_INFINITY ends it
     * open; either makes the next point a moveTo. For example, {0,0, 1,1,2,2,3,3, +inf} gives
     * moveTo(0,0), cubicTo(1,1,2,2,3,3), close. A segment cut short makes FloatBuffer.get throw
     * BufferUnderflowException.
     */
    private static void pointsArrayApplyToPath(final float[] points, final Path path) {
        path.reset();
        FloatBuffer fs = FloatBuffer.allocate(points.length);
        fs.put(points);
        ((Buffer) fs).position(0);
        boolean needMove = true;
        while (fs.remaining() > 0) {

            final float x = fs.get();
            if (x == Float.POSITIVE_INFINITY) {
                path.close();
                needMove = true;
                continue;
            }
            if (x == Float.NEGATIVE_INFINITY) {
                needMove = true;
                continue;
            }

            final float y = fs.get();

            if (needMove) {
                path.moveTo(x, y);
                needMove = false;
                continue;
            }
            final float x1 = fs.get();
            final float y1 = fs.get();
            final float x2 = fs.get();
            final float y2 = fs.get();
            path.cubicTo(x, y, x1, y1, x2, y2);

        }
    }

    static final int PAINT_PATH_DRAWING_MODE_FILL = 0;
    static final int PAINT_PATH_DRAWING_MODE_STROKE = 1;

    static final int PAINT_PATH_BLEND_MODE_NORMAL = 0;
    static final int PAINT_PATH_BLEND_MODE_CLEAR = 1;

    static final int PAINT_PATH_STROKE_CAP_BUTT = 0;
    static final int PAINT_PATH_STROKE_CAP_ROUND = 1;
    static final int PAINT_PATH_STROKE_CAP_SQUARE = 2;

    static final int PAINT_PATH_STROKE_JOIN_MITER = 0;
    static final int PAINT_PATH_STROKE_JOIN_ROUND = 1;
    static final int PAINT_PATH_STROKE_JOIN_BEVEL = 2;

    static final int PAINT_TEXT_ALIGNMENT_LEFT = 0;
    static final int PAINT_TEXT_ALIGNMENT_CENTER = 1;
    static final int PAINT_TEXT_ALIGNMENT_RIGHT = 2;

    public Canvas(int width, int height, float scale) {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);

        mCanvas = new android.graphics.Canvas();

        mClipPath = new Path();
        mPath = new Path();

        mMatrix = new Matrix();

        mWidth = width;
        mHeight = height;
        mScale = scale;
        // The bitmap is ceil(size × scale) pixels on each side, so 101 × 1.5 = 151.5 becomes 152;
        // with any non-positive argument no bitmap is made and getBitmap returns null.
        if (width > 0 && height > 0 && scale > 0) {
            mBitmap = Bitmap.createBitmap((int) Math.ceil(width * scale), (int) Math.ceil(height * scale), Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mBitmap);
        }

    }

    @SuppressWarnings("unused")
    public void setPaint(
            int drawingMode,
            int blendMode, //unused
            int strokeCap,
            int strokeJoin,
            float lineWidth,
            float[] foregroundColor,
            float[] shadowOffset,
            float shadowBlur,
            float[] shadowColor
    ) {
        // Unknown mode, cap or join codes match no case and leave the previous paint setting in
        // place.
        switch (drawingMode) {
            case PAINT_PATH_DRAWING_MODE_FILL:
                mPaint.setStyle(Paint.Style.FILL);
                break;
            case PAINT_PATH_DRAWING_MODE_STROKE:
                mPaint.setStyle(Paint.Style.STROKE);
                break;
        }
        switch (strokeCap) {
            case PAINT_PATH_STROKE_CAP_BUTT:
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case PAINT_PATH_STROKE_CAP_ROUND:
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case PAINT_PATH_STROKE_CAP_SQUARE:
                mPaint.setStrokeCap(Paint.Cap.SQUARE);
                break;
        }
        switch (strokeJoin) {
            case PAINT_PATH_STROKE_JOIN_MITER:
                mPaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case PAINT_PATH_STROKE_JOIN_ROUND:
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                break;
            case PAINT_PATH_STROKE_JOIN_BEVEL:
                mPaint.setStrokeJoin(Paint.Join.BEVEL);
                break;
        }
        mPaint.setStrokeWidth(lineWidth);
        final int foregroundColorInt = argb(foregroundColor[0], foregroundColor[1], foregroundColor[2], foregroundColor[3]);
        mPaint.setColor(foregroundColorInt);

        // An all-zero shadow colour, fully transparent, removes the shadow; any other value sets
        // one with the given offset, blur radius and colour.
        if (shadowColor[0] == 0f && shadowColor[1] == 0f && shadowColor[2] == 0f && shadowColor[3] == 0f) {
            mPaint.clearShadowLayer();
        } else {
            final float deltaX = shadowOffset[0];
            final float deltaY = shadowOffset[1];
            final float radius = shadowBlur;
            final int shadowColorInt = argb(shadowColor[0], shadowColor[1], shadowColor[2], shadowColor[3]);
            mPaint.setShadowLayer(radius, deltaX, deltaY, shadowColorInt);
        }


    }

    public void setClipPath(float... points) {
        if(points != null) {
            pointsArrayApplyToPath(points, mClipPath);
        } else {
            throw new RuntimeException("setClipPath(points) parameter is incorrect");
        }
    }

    public void setTransform(float... params) {
        // Only a 16-value 4×4 matrix is accepted; elements 0–2, 4–6 and 8–10 become the three rows
        // passed to Matrix.setValues, and the rest are dropped.
        if(params != null && params.length != 0 && params.length == 16) {
            float[] values0 = {
                    params[0], params[1], params[2],
                    params[4], params[5], params[6],
                    params[8], params[9], params[10]
            };
            mMatrix.setValues(values0);
        } else {
            throw new RuntimeException("setTransform(transform) parameter is incorrect");
        }
    }

    /**
     * Flipping about the canvas centre maps y to height − y (at height 100, y 10 becomes 90),
     * turning y-up input into Android's y-down; scaling about the origin then reaches bitmap
     * pixels.
     */
    public void drawPath(float... points) {
        mCanvas.save();
        //y-down => y-up
        mMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
        //scale 1:1 => mScale:mScale
        mMatrix.postScale(mScale, mScale, 0.0f, 0.0f);
        // The clip is set after the matrix, so the clip path is read in the same coordinates as
        // the drawn path; restore drops both.
        mCanvas.setMatrix(mMatrix);

        mCanvas.clipPath(mClipPath);

        pointsArrayApplyToPath(points, mPath);
        mCanvas.drawPath(mPath, mPaint);

        mCanvas.restore();
    }

    public void drawText(String foreFontStr, String foreFontColor, float fontSize, float[] topLeft, float width, float alignOffsetY, int align) {
        Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
        switch (align) {
            case PAINT_TEXT_ALIGNMENT_LEFT:
                textAlign = Layout.Alignment.ALIGN_NORMAL;
                break;
            case PAINT_TEXT_ALIGNMENT_CENTER:
                textAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            case PAINT_TEXT_ALIGNMENT_RIGHT:
                textAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        mCanvas.save();
        // topLeft is updated in place, first shifted by alignOffsetY and then mapped below, so the
        // caller's array holds the mapped point afterwards.
        topLeft[1] = topLeft[1] + alignOffsetY;
        /* 1. 画布翻转：使用GRAPHIC 标准视角 */
        Matrix invertMatrix = new Matrix(mMatrix);
        // invertMatrix is the same flip-then-scale matrix drawPath uses, kept to map the clip path
        // later.
        invertMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
        /* 2. supportScreenScale：绘制画布高清化 */
        invertMatrix.postScale(mScale, mScale, 0.0f, 0.0f);
        /* 3. 转移 文本框起始点 */
        mMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
        // topLeft is mapped through the flipped matrix; the next flip about the same line cancels
        // the first, so the text is laid out y-down and not mirrored.
        mMatrix.mapPoints(topLeft);
        mMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
        /* 4. supportScreenScale：绘制画布高清化 */
        mMatrix.postScale(mScale, mScale, 0.0f, 0.0f);
        // Translating before the matrix puts the layout's origin at the mapped top-left point.
        mMatrix.preTranslate(topLeft[0], topLeft[1]);
        mCanvas.setMatrix(mMatrix);
        /* 5. 剪切：将本坐标系下 原点矩阵进行 + topRight，的到 初始坐标系下的 原点矩阵 */
        Matrix mRestoreWindowMatrix = new Matrix();
        // Composing the drawPath matrix with the inverse of the text matrix carries the clip path
        // into the text's coordinates, so text is clipped to the same on-screen region as paths.
        boolean inverted = mMatrix.invert(mRestoreWindowMatrix);
        assert inverted;
        invertMatrix.postConcat(mRestoreWindowMatrix);
        Path textClipPath = new Path();
        mClipPath.transform(invertMatrix, textClipPath);
        mCanvas.clipPath(textClipPath);

        this.mPaint.setTextSize(fontSize);
        // Wraps at ceil(width) pixels with no extra line spacing and draws with mPaint's current
        // colour, shadow and style.
        StaticLayout textEntity = new StaticLayout(foreFontStr, mPaint, (int)Math.ceil(width), textAlign, 1.0f, 0.0f, true);
        textEntity.draw(mCanvas);
        mCanvas.restore();
    }

    float[] mBoundsArray = new float[/*w, h*/2];
    /**
     * Width is the widest laid-out line and height is the layout's total height. The result is the
     * shared mBoundsArray, which the next call overwrites.
     */
    public float[] measureTextSize(String text, String fontName, float fontSize, float width, float lineHeight) {
        this.mPaint.setTextSize(fontSize);
        StaticLayout textEntity = new StaticLayout(text, mPaint, (int)Math.ceil(width), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        float textWidth = 0;
        for(int i = 0; i < textEntity.getLineCount(); i++) {
            textWidth = Math.max(textWidth, textEntity.getLineWidth(i));
        }
        mBoundsArray[0] = textWidth;
        mBoundsArray[1] = textEntity.getHeight();
        return mBoundsArray;
    }

    //Graphics - Rect 矩阵
    RectF srcRect = new RectF();
    RectF dstRect = new RectF();
    public void drawImage(Bitmap platformImage, float x, float y, float width, float height) {
        if(platformImage != null && !platformImage.isRecycled()) {
            mCanvas.save();

            /*1. 定位：翻转 */
            mMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
            /*2. 高清化 */
            mMatrix.postScale(mScale, mScale, 0.0f, 0.0f);
            mCanvas.setMatrix(mMatrix);

            mCanvas.clipPath(mClipPath);
            // The translate comes after the flip and scale, so x and y are in the caller's y-up
            // coordinates.
            mCanvas.translate(x, y);

            // Opaque black gives the paint alpha 255, so the bitmap is drawn without added
            // transparency.
            mPaint.setColor(Color.BLACK);

            srcRect.set(0, 0, platformImage.getWidth(), platformImage.getHeight());
            dstRect.set(0, 0, width, height);
            Matrix matrix = new Matrix();
            // FILL stretches the bitmap to width × height without keeping its aspect, so 200×100
            // into 50×50 scales by 0.25 and 0.5. The flip inside that rectangle undoes the canvas
            // y-flip, so the image shows upright.
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
            matrix.postScale(1.0f, -1.0f, (float)dstRect.width() / 2, (float)dstRect.height() / 2);
            mCanvas.drawBitmap(platformImage, matrix, mPaint);
            mCanvas.restore();
        }
    }

    public void drawLinearGradient(float[] colorStops, float x0, float y0, float x1, float y1) {
        // Each stop is five floats, so the length must be a non-zero multiple of 5: ten floats
        // give two colours with their positions.
        if (colorStops.length == 0 || colorStops.length % 5 != 0) {
            throw new RuntimeException("setTransform(transform) parameter is incorrect");
        }
        mCanvas.save();
        mMatrix.postScale(1.0f, -1.0f, this.mWidth / 2.0f, this.mHeight / 2.0f);
        mMatrix.postScale(mScale, mScale, 0.0f, 0.0f);
        mCanvas.setMatrix(mMatrix);
        mCanvas.clipPath(mClipPath);
        // each color stop is 5 floats: a, r, g, b, position
        int COLORS_SIZE = colorStops.length / 5;
        int[] colors = new int[COLORS_SIZE];
        float[] stops  = new float[COLORS_SIZE];
        for(int i = 0 ; i < colors.length; i++) {
            colors[i] = argb(colorStops[i * 5 + 0], colorStops[i* 5 + 1], colorStops[i* 5 + 2], colorStops[i* 5 + 3]);
            stops[i] = colorStops[i * 5 + 4];
        }
        // CLAMP extends the end colours beyond the gradient line; the rectangle spans the bitmap's
        // dimensions, and the clip path limits what is painted.
        final LinearGradient lingrad = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP );
        mPaint.setShader(lingrad);
        mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), mPaint);
        // Cleared so later fills and strokes use the plain paint colour again.
        mPaint.setShader(null);
        mCanvas.restore();
    }

    public void drawRadialGradient(float[] colorStops, float x0, float y0, float r0, float x1, float y1, float r1, float lauchroatation) {
        //todo noSupport
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycleBitmap() {
        // The field is cleared before recycling, so getBitmap returns null afterwards and a second
        // call does nothing.
        Bitmap bitmap = mBitmap;
        mBitmap = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    //将数据放大10倍，然后构造 region 的实例来对 点 进行测试操作
    public boolean testPathContainsPoint(float[] pathPoints, float x, float y) {
        // Values are truncated after scaling, so x 1.25 tests column 12; the scaling is written
        // back into the caller's pathPoints array.
        final Path path = new Path();
        for(int i = 0; i < pathPoints.length; i++) {
            pathPoints[i] = pathPoints[i] * 10.0f;
        }
        pointsArrayApplyToPath(pathPoints, path);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        // The region is clipped to the path's bounds; setPath returns false when the result is
        // empty, and the point then counts as outside.
        Region region = new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        if (region.setPath(path, region)) {
            return region.contains((int)(x * 10.0f), (int)(y * 10.0f));
        }
        return false;
    }
}
