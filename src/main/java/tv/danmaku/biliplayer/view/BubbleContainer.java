/*
 * A frame layout that paints a rounded rectangle behind its children and can add a triangular
 * arrow below it pointing at a horizontal anchor. Style attributes read once in init set the
 * color, corner radius and arrow height. onMeasure records the children's height as the bubble
 * height and adds the arrow height when the arrow is shown; onSizeChanged and setAnchorX flag when
 * the arrow shape must be rebuilt. onDraw then either fills the plain rectangle or draws a cached
 * bitmap of rectangle plus arrow.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import player.PlayerResources;

public class BubbleContainer extends FrameLayout {

    public BubbleContainer(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    /**
     * Area of the bubble body only: from the origin to the measured width and bubbleHeight,
     * without the arrow strip.
     */
    private RectF bounds = new RectF();

    private Paint bubblePaint;

    private int bubbleColor;

    private Canvas arrowCanvas;

    private Bitmap arrowBitmap;

    private Paint arrowPaint;

    private Paint bitmapPaint;

    private float anchorX;

    private boolean arrowShown;

    private boolean anchorChanged;

    private boolean sizeChanged;

    private float anchorViewHeight;

    private int bubbleHeight;

    private float radius;

    private float arrowSlant;

    private boolean initialized;

    /**
     * Every constructor calls this, and the flag makes repeated calls do nothing; without attrs
     * the color stays 0 and the arrow height and radius stay 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (!initialized) {
            if (attrs != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, PlayerResources.styleable.BubbleContainer);
                bubbleColor = typedArray.getColor(PlayerResources.styleable.BubbleContainer_color, 0xff000000);
                anchorViewHeight = typedArray.getDimension(PlayerResources.styleable.BubbleContainer_anchorViewHeight, 0.f);
                radius = typedArray.getDimension(PlayerResources.styleable.BubbleContainer_radius, 0.f);
                typedArray.recycle();
            }

            // FrameLayout skips onDraw by default, so this is needed for the bubble to be painted
            // at all.
            setWillNotDraw(false);

            initialized = true;

            bubblePaint = new Paint();
            bubblePaint.setAntiAlias(true);
            bubblePaint.setColor(bubbleColor);
            bubblePaint.setStyle(Paint.Style.FILL);

            // Base width of the arrow, from h = anchorViewHeight + radius as sqrt(h^2 + (h/2)^2);
            // for example height 8 and radius 4 give h = 12 and sqrt(144 + 36) ≈ 13.42.
            arrowSlant = (float) Math.sqrt(Math.pow(anchorViewHeight + radius, 2) + Math.pow((anchorViewHeight + radius) / 2, 2));

            arrowCanvas = new Canvas();

            arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            // The arrow bitmap is painted fully opaque so the rectangle and triangle do not blend
            // where they overlap.
            arrowPaint.setColor(Color.argb(0xff, Color.red(bubbleColor), Color.green(bubbleColor), Color.blue(bubbleColor)));
            arrowPaint.setStyle(Paint.Style.FILL);

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            // Its alpha is the bubble color's alpha, which is applied once to the whole bitmap
            // when it is drawn, so the combined shape gets a uniform transparency.
            bitmapPaint.setColor(Color.argb(Color.alpha(bubbleColor), 0xff, 0xff, 0xff));
            bitmapPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        //不允许设置
    }

    /**
     * Scrolling is ignored, keeping the scroll offset at zero so drawing that starts at the origin
     * stays in place.
     */
    @Override
    public void scrollBy(int x, int y) {
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    /**
     * Only marks a rebuild and does not redraw; the new anchor takes effect on the next onDraw.
     */
    public void setAnchorX(float anchorX) {
        anchorChanged = this.anchorX != anchorX;
        this.anchorX = anchorX;
    }

    /**
     * Only redraws; the height change from the arrow strip comes from onMeasure, which reads this
     * flag.
     */
    public void setArrowShown(boolean shown) {
        if (arrowShown != shown) {
            arrowShown = shown;

            invalidate(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    public boolean isArrowShown() {
        return arrowShown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bubbleHeight = getMeasuredHeight();

        if (arrowShown) {
            // The extra anchorViewHeight below the children is where the arrow tip is drawn.
            setMeasuredDimension(getMeasuredWidth(), (int) (bubbleHeight + anchorViewHeight));
        } else {
            setMeasuredDimension(getMeasuredWidth(), bubbleHeight);
        }

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getMeasuredWidth();
        bounds.bottom = bubbleHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        sizeChanged = w != oldw || h != oldh;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        if (arrowShown) {
            if (anchorChanged || sizeChanged) {
                // The anchor is clamped into the view first, and then the whole base is shifted to
                // fit; for example with width 100, anchor 3 and base 13.42, the left point is
                // -3.71, so both points move right by 3.71 to 0 and 17.13 while the tip stays at
                // 3.
                if (anchorX < 0) {
                    anchorX = 0;
                }
                if (anchorX > getWidth()) {
                    anchorX = getWidth();
                }

                float centerPointX = anchorX;
                float leftPointX = anchorX - arrowSlant / 2;
                float rightPointX = anchorX + arrowSlant / 2;

                float offset = 0;
                if (leftPointX < 0) {
                    offset = 0 - leftPointX;

                    leftPointX += offset;
                    rightPointX += offset;
                }

                if (rightPointX > getWidth()) {
                    offset = getWidth() - rightPointX;

                    leftPointX += offset;
                    rightPointX += offset;
                }

                float bottomPointY = bubbleHeight + anchorViewHeight;
                // The base starts radius above the body's bottom edge so the triangle overlaps the
                // rounded corner area and joins the body without a gap.
                float topPointY = bubbleHeight - radius;

                Path path = new Path();
                path.moveTo(centerPointX, bottomPointY);
                path.lineTo(leftPointX, topPointY);
                path.lineTo(rightPointX, topPointY);
                path.lineTo(centerPointX, bottomPointY);
                path.close();

                // A new full-view bitmap is made on each rebuild, sized to the current width and
                // height including the arrow strip.
                arrowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                arrowCanvas.setBitmap(arrowBitmap);
                arrowCanvas.translate(0, 0);

                arrowCanvas.drawRoundRect(bounds, radius, radius, arrowPaint);
                arrowCanvas.drawPath(path, arrowPaint);
            }

            // Without a rebuild, the bitmap from the last rebuild is reused.
            canvas.drawBitmap(arrowBitmap, 0, 0, bitmapPaint);
        } else {
            canvas.drawRoundRect(bounds, radius, radius, bubblePaint);
        }

        canvas.restore();
        // The bubble is drawn before the view's own content and children, so it stays behind them.
        super.onDraw(canvas);
    }
}
