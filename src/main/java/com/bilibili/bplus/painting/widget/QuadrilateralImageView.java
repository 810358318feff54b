/*
 * An image view that renders its drawable into an off-screen mask bitmap. A shape drawable chosen
 * by rankType clips the image, a rank icon is stamped on top, and a gradient darkens the lower
 * half. onSizeChanged allocates the mask and picks the shape and icon. onDraw builds the composite
 * into that mask and reuses it as cachedBitmap, and setBitmap tells onDraw that a new image must
 * be composed. Drawing relies on onSizeChanged having run first with a non-zero size.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import android.support.v4.content.res.ResourcesCompat;
import app.player.ErrorReporter2;
import app.player.R2;

public class QuadrilateralImageView extends AppCompatImageView {

    /**
     * Read once from the RankHeaderView style's type attribute, default 0; updateShapeAndIcon uses
     * it to pick the shape and icon.
     */
    private int rankType;
    private Drawable shapeDrawable;
    private Bitmap rankIcon;
    /**
     * Where the icon goes on the mask, in view pixels from the top-left corner.
     */
    private RectF iconRect;

    private Bitmap maskBitmap;  // 专用于绘制蒙版的Bitmap
    private Canvas maskCanvas;  // 绘制蒙版的画布
    private Paint paint;

    private int viewWidth; // View宽度
    private int viewHeight; // View高度
    private Bitmap cachedBitmap;  // 缓存已绘制好的图片
    private boolean hasNewBitmap = false;  // 标记是否有新的图片
    /**
     * While false, onDraw recomposes on every pass. It becomes true after a draw only once
     * setBitmap has been called, and setBitmap and size changes reset it.
     */
    private boolean bitmapDrawn = false;
    /**
     * Reused by scaleBitmapToView for each scale.
     */
    private Matrix matrix;

    /**
     * Built once per size and cleared in onSizeChanged.
     */
    private LinearGradient gradient;

    public QuadrilateralImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public QuadrilateralImageView(Context context) {
        this(context, null);
    }

    public QuadrilateralImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R2.StyleRes2.RankHeaderView);
        rankType = typedArray.getInt(R2.StyleRes2.RankHeaderView_type, 0);
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        if (viewWidth > 0 && viewHeight > 0) {
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            bitmapDrawn = false;
            gradient = null;
        } else {
            maskCanvas = new Canvas();
        }
        updateShapeAndIcon();
    }

    /**
     * The only image setter that invalidates the cache. Images set through other ImageView setters keep
     * the old rendering once bitmapDrawn is true.
     */
    public void setBitmap(Bitmap bitmap) {
        hasNewBitmap = true;
        bitmapDrawn = false;
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // cachedBitmap is the mask bitmap itself, so recomposing overwrites it in place. When
        // composition fails it becomes null and nothing is drawn.
        if (cachedBitmap == null || !bitmapDrawn) {
            Bitmap bitmap = drawableToBitmap(drawable);
            cachedBitmap = drawShapedImage(bitmap);
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
        // hasNewBitmap is never cleared, so after the first setBitmap every draw that reaches here
        // marks the cache valid.
        if (hasNewBitmap) {
            bitmapDrawn = true;
        }
    }

    private Bitmap drawShapedImage(Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }
        // Clears the previous composite first, because the mask bitmap is reused across draws.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 先绘制多边形蒙版
        shapeDrawable.setBounds(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight());
        shapeDrawable.draw(maskCanvas);

        // 然后再绘制图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Bitmap scaledBitmap = scaleBitmapToView(srcBitmap);
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            maskCanvas.drawBitmap(scaledBitmap, 0, 0, paint);
        }
        // Drawn with no paint, so the icon sits over the shaped image without clipping.
        maskCanvas.drawBitmap(rankIcon, null, iconRect, null);
        // Built from the current height: transparent at viewHeight / 2 (integer
        // division) down to the bottom edge, and clamped above. A size change rebuilds this
        // gradient.
        if (gradient == null) {
            gradient = new LinearGradient(0, viewHeight / 2, 0, viewHeight, Color.TRANSPARENT, ContextCompat.getColor(getContext(), R2.ColorRes2.black_transparent_60), Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // SRC_ATOP again, so the darkening only touches pixels already drawn.
        maskCanvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), paint);
        // Returns the shared mask bitmap, not a copy; it is null if the view never had a positive
        // size.
        return maskBitmap;
    }

    /**
     * FILL stretches each axis on its own and ignores aspect ratio: a 100x50 bitmap in a 300x300
     * view is scaled by 3 across and 6 down. Any exception, such as one from a zero-size view, is
     * reported and yields null.
     */
    private Bitmap scaleBitmapToView(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        RectF mSrcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF mDstRect = new RectF(0, 0, viewWidth, viewHeight);
        matrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.FILL);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return null;
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned without copying. Other drawables are rendered at
     * their intrinsic size, or into a 1x1 bitmap when they report none.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas1 = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
        drawable.draw(canvas1);
        return bitmap;
    }

    /**
     * Types 0, 1 and 2 each pick their own shape and icon, and any other value matches type 0. The
     * icon is 26% of the view's height and 30%, 43% or 60% of its width; for example, a 400x200
     * view of type 1 gives a 172x52 rect. Each call decodes the icon again.
     */
    private void updateShapeAndIcon() {
        switch (rankType) {
            case 0:
                shapeDrawable = ResourcesCompat.getDrawable(getResources(), R2.DrawableRes2.bg_shape_trapezoid, null);
                rankIcon = BitmapFactory.decodeResource(getResources(), R2.DrawableRes2.ic_rank_weekly);
                iconRect = new RectF(0, 0, getWidth() * 0.30f, getHeight() * 0.26f);
                break;
            case 1:
                shapeDrawable = ResourcesCompat.getDrawable(getResources(), R2.DrawableRes2.bg_shape_parallelogram, null);
                rankIcon = BitmapFactory.decodeResource(getResources(), R2.DrawableRes2.ic_rank_month);
                iconRect = new RectF(0, 0, getWidth() * 0.43f, getHeight() * 0.26f);
                break;
            case 2:
                shapeDrawable = ResourcesCompat.getDrawable(getResources(), R2.DrawableRes2.bg_shape_trapezoid_reverse, null);
                rankIcon = BitmapFactory.decodeResource(getResources(), R2.DrawableRes2.ic_rank_newest);
                iconRect = new RectF(0, 0, getWidth() * 0.60f, getHeight() * 0.26f);
                break;
            default:
                shapeDrawable = ResourcesCompat.getDrawable(getResources(), R2.DrawableRes2.bg_shape_trapezoid, null);
                rankIcon = BitmapFactory.decodeResource(getResources(), R2.DrawableRes2.ic_rank_weekly);
                iconRect = new RectF(0, 0, getWidth() * 0.30f, getHeight() * 0.26f);
                break;
        }
    }
}
