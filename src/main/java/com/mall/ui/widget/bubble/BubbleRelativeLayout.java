/*
 * Draws a rounded bubble with a triangular leg behind its children and pads the children inside
 * it. Style values live in static fields that the XML-attribute path overwrites, so every instance
 * created afterwards shares them. The leg triangle is built once at construction. setLeg chooses
 * the edge the leg sits on and its position, and onDraw rebuilds the outline from the canvas size
 * on each draw, placing the leg through a rotate-then-translate matrix. The outline is painted
 * twice, first in the shadow color and then slightly smaller in the fill color, which leaves a
 * thin border.
 */
package com.mall.ui.widget.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.ResourceIds10;

public class BubbleRelativeLayout extends RelativeLayout
{
    /**
     * 气泡腿的朝向
     */
    public enum BubbleLegOrientation
    {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }


    //----------------------------------------------------------------
    // Attributes for setting
    //----------------------------------------------------------------
    public static int paddingPx = 20;

    /**
     * Black at alpha 100 of 255, painted under the fill so it shows as the border.
     */
    public static int shadowColor = Color.argb(100, 0, 0, 0);

    /**
     * Only feeds minLegOffset; the drawn leg's width comes from paddingPx.
     */
    public static int halfBaseOfLeg = 20;

    /**
     * Sets how much onDraw shrinks the fill, and so the width of the border.
     */
    public static float strokeWidth = 2f;

    /**
     * Used both for the rounded rectangle and for the CornerPathEffect that softens the leg's
     * corners.
     */
    public static float cornerRadius = 5F;

    /**
     * 气泡腿相对容器边缘的最小到达位置
     */
    public static float minLegOffset = paddingPx + halfBaseOfLeg;


    //----------------------------------------------------------------
    // Attributes for drawing
    //----------------------------------------------------------------
    private Paint fillPaint = null;

    private final Path bubblePath = new Path();

    private final Path legPath = new Path();

    /**
     * Set to FILL style in initAttributes, so it paints the whole outline in the shadow color
     * rather than a line.
     */
    private final Paint strokePaint = new Paint(Paint.DITHER_FLAG);

    /**
     * 气泡腿偏移的比率
     */
    private float legRatio = 0.75f;

    /**
     * 气泡腿朝向
     */
    private BubbleLegOrientation legOrientation = BubbleLegOrientation.LEFT;

    /**
     * Starts white; setFillColor changes it.
     */
    private int fillColor = Color.WHITE;

    /**
     * 是否允许上阴影
     */
    private boolean gradientEnabled = false;


    //----------------------------------------------------------------
    // 构造函数
    //----------------------------------------------------------------
    public BubbleRelativeLayout(Context context)
    {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context cxt, AttributeSet attrs, int defStyle)
    {
        super(cxt, attrs, defStyle);
        initAttributes(cxt, attrs);
    }

    private void initAttributes(Context cxt, AttributeSet attrs)
    {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        if (attrs != null)
        {
            // Read only when attributes are given. Each value falls back to the current static
            // value, so a view built in code keeps whatever an earlier inflated instance stored.
            final TypedArray array = cxt.obtainStyledAttributes(attrs, ResourceIds10.styleable.bubble);

            try
            {
                /**
                 * 容器View的空隙大小
                 */
                paddingPx = array
                    .getDimensionPixelSize(ResourceIds10.styleable.bubble_padding, paddingPx);

                /**
                 * 阴影颜色
                 */
                shadowColor = array.getInt(ResourceIds10.styleable.bubble_shadowColor, shadowColor);

                /**
                 * bubble脚宽度的一半
                 */
                halfBaseOfLeg = array
                    .getDimensionPixelSize(ResourceIds10.styleable.bubble_halfBaseOfLeg, halfBaseOfLeg);
                // Recomputed here because either input may just have changed; with the defaults it
                // is 20 + 20 = 40.
                minLegOffset = paddingPx + halfBaseOfLeg;

                /**
                 * 宽度
                 */
                strokeWidth = array.getFloat(ResourceIds10.styleable.bubble_strokeWidthMallApp, strokeWidth);

                /**
                 * 圆角半径
                 */
                cornerRadius = array.getFloat(ResourceIds10.styleable.bubble_bCornerRadius, cornerRadius);
            }
            finally
            {
                if (array != null)
                {
                    array.recycle();
                }
            }
        }

        strokePaint.setColor(shadowColor);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setPathEffect(new CornerPathEffect(cornerRadius));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // setLayerType is called again below with fillPaint, which replaces this paint, so the
            // layer ends up using fillPaint.
            setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
        }

        // Copying keeps style, anti-aliasing and corner effect identical, so both passes trace the
        // same shape and only the color differs.
        fillPaint = new Paint(strokePaint);
        fillPaint.setColor(fillColor);

        if (gradientEnabled)
        {
            fillPaint.setShader(
                new LinearGradient(100, 0, 100, 200, Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP));
            strokePaint.setShadowLayer(2.0f, 2.0f, 5.0f, shadowColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
        }

        // Runs after paddingPx is settled for this construction, because the leg size is taken
        // from it; later changes to paddingPx do not resize an existing leg.
        buildLegPath();

        // Keeps the children inside the rounded rectangle, which is inset by the same amount.
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    //----------------------------------------------------------------
    // Leg path
    //----------------------------------------------------------------
    private void buildLegPath()
    {
        /**
         * 三角形的脚
         */
        legPath.moveTo(0, 0);
        legPath.lineTo(paddingPx * 1.2f, -paddingPx * 1.2f);
        legPath.lineTo(paddingPx * 1.2f, paddingPx * 1.2f);
        legPath.close();
    }


    //----------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------
    public void setLeg(BubbleLegOrientation orientation, float ratio)
    {
        // Only stores the values and does not invalidate, so the new leg appears at the next draw;
        // showBubble calls this before showing, which is early enough.
        legRatio = ratio;
        legOrientation = orientation;
    }

    public void setFillColor(int color)
    {
        fillColor = color;
        // No invalidate either, so a bubble that is already shown keeps its old color until it
        // redraws.
        fillPaint.setColor(color);
    }

    private Matrix createLegMatrix(float width, float height)
    {
        // The position along the edge is legRatio times the width, raised to at least minLegOffset
        // and then capped so the leg stays minLegOffset from the far end. Width 300, height 100,
        // ratio 0.3, offset 40: xOuter = max(90, 40) = 90, yOuter = min(90, 60) = 60. The ratio is
        // applied to the width even for LEFT and RIGHT.
        float xOuter = Math.max(legRatio * width, minLegOffset);
        float yOuter = Math.min(xOuter, height - minLegOffset);

        float x = 0;
        float y = 0;

        Matrix matrix = new Matrix();

        // Unrotated, the leg points toward negative x with its tip at the origin. Each case turns
        // it to face out of its edge and moves the tip onto that edge: LEFT at (0, yOuter), RIGHT
        // at (width, y) turned 180 degrees, TOP at (x, 0) turned 90, BOTTOM at (x, height) turned
        // 270.
        switch (legOrientation)
        {
            case LEFT:
                y = yOuter;
                break;

            case RIGHT:
                x = width;
                y = Math.min(xOuter, height - minLegOffset);
                matrix.postRotate(180f);
                break;

            case TOP:
                x = Math.min(xOuter, width - minLegOffset);
                matrix.postRotate(90f);
                break;

            case BOTTOM:
                x = Math.min(xOuter, width - minLegOffset);
                y = height;
                matrix.postRotate(270f);
                break;

            // NONE also lands here and is drawn like LEFT.
            default:
                y = yOuter;
                break;
        }

        // Translation follows rotation so the turn happens about the tip at the origin; in the
        // other order the leg would swing around the canvas corner.
        matrix.postTranslate(x, y);

        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float width = canvas.getWidth();
        float height = canvas.getHeight();

        // rewind clears the previous outline while keeping its storage for reuse.
        bubblePath.rewind();

        // Inset by paddingPx on every side to leave room for the leg, whose tip reaches the view
        // edge and whose base lies 1.2 * paddingPx inside it, overlapping the rectangle.
        bubblePath
            .addRoundRect(new RectF(paddingPx, paddingPx, width - paddingPx, height - paddingPx),
                cornerRadius, cornerRadius, Path.Direction.CW);

        bubblePath.addPath(legPath, createLegMatrix(width, height));

        // First pass paints the full outline in the shadow color.
        canvas.drawPath(bubblePath, strokePaint);

        // Shrinks about the center by strokeWidth in each axis, so the fill leaves strokeWidth / 2
        // of the first pass showing on each side; width 200 and strokeWidth 2 give a scale of 0.99
        // and a 1 px border.
        canvas.scale((width - strokeWidth) / width, (height - strokeWidth) / height, width / 2,
            height / 2);

        canvas.drawPath(bubblePath, fillPaint);

    }
}
