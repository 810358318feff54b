/*
 * Draws a filled round swatch centered in the view and, while selected, two rings around it: one
 * in the selection color hugging the swatch, then a spacer ring in the swatch color just outside
 * it. All sizes come from XML attributes and are halved in the constructor. setColor and
 * setSelectState change the state that onDraw reads, and one anti-aliased Paint is reconfigured
 * for every shape.
 */
package com.bilibili.bplus.imageeditor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.bplus.imageeditor.EditorResources;

/**
 * 自定义实现RoundColorView
 */

public class RoundColorView extends View {

    /**
     * Shared by all shapes, so onDraw sets style, color and stroke width before each one rather
     * than relying on what the previous shape left.
     */
    private Paint paint;

    /**
     * 底圆 半径
     */
    private float baseRadius = 0;

    /**
     * 外圆环 线宽
     */
    private float selectRingWidth = 0;

    /**
     * 外圆外环 线宽
     */
    private float outerRingWidth = 0;

    /**
     * 底圆 填充色
     */
    private int BASE_COLOR = 0;

    /**
     * 选中时 出现 的周围圆环 颜色
     */
    private int SELECT_COLOR = 0;

    private boolean selected = false;

    /**
     * 用来保存 selectRing 的 frame
     */
    private RectF selectRect = new RectF();
    /**
     * 用来保存 outerRing 的 frame = 底圆半径 + 外圆环线宽 + 外圆外环线宽的一半
     */
    private RectF outerRect = new RectF();


    /**
     * Without attributes every size stays 0, so nothing visible is drawn.
     */
    public RoundColorView(Context context) {
        this(context, null);
    }

    public RoundColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, EditorResources.styleable.image_editor_RoundColorView);
            BASE_COLOR = array.getColor(EditorResources.styleable.image_editor_RoundColorView_image_edit_round_base_color, Color.TRANSPARENT);
            SELECT_COLOR = array.getColor(EditorResources.styleable.image_editor_RoundColorView_image_edit_round_select_color, Color.TRANSPARENT);
            // Each dimension attribute is halved, so this one acts as the swatch diameter: 40 px
            // gives baseRadius 20. The two ring widths are halved the same way, and a missing
            // attribute defaults to 1 px, which becomes 0.5.
            baseRadius = array.getDimensionPixelSize(EditorResources.styleable.image_editor_RoundColorView_image_edit_round_radius_1, 1);
            baseRadius = baseRadius / 2f;

            selectRingWidth = array.getDimensionPixelSize(EditorResources.styleable.image_editor_RoundColorView_image_edit_round_radius_2, 1);
            selectRingWidth = selectRingWidth / 2f;

            outerRingWidth = array.getDimensionPixelSize(EditorResources.styleable.image_editor_RoundColorView_image_edit_round_radius_3, 1);
            outerRingWidth = outerRingWidth / 2f;
            array.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * 设置填充色
     */
    public void setColor(int color) {
        // Redraws only on an actual change; passing the current color does nothing.
        if (color != BASE_COLOR) {
            BASE_COLOR = color;
            invalidate();
        }
    }

    /**
     * 设置选择状态
     */
    public void setSelectState(boolean select) {
        // postInvalidate queues the redraw, so this may be called off the UI thread; it redraws
        // even when the state is unchanged.
        this.selected = select;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The integer division happens before the float conversion, so a 45 px wide view centers
        // at 22, not 22.5.
        float cX = getWidth() / 2;
        float cY = getHeight() / 2;


        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(BASE_COLOR);
            canvas.drawCircle(cX, cY, baseRadius, paint);
        }

        if (selected) {
            // draw select ring :
            float selectRingRadius = baseRadius;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(SELECT_COLOR);
            // A stroke is centered on its path, so the rect uses radius baseRadius + width / 2 to
            // put the ring's inner edge on the swatch edge: radius 20 and width 4 make the ring
            // cover 20 to 24 from the center.
            paint.setStrokeWidth(selectRingWidth);
            // draw selectRing block
            selectRect.set(
                    cX - (selectRingRadius + selectRingWidth / 2f),
                    cY - (selectRingRadius + selectRingWidth / 2f),
                    selectRingRadius + selectRingWidth / 2f + cX,
                    selectRingRadius + selectRingWidth / 2f + cY
            );
            canvas.drawArc(selectRect, 0, 360, false, paint);

            // draw spacer ring
            paint.setColor(BASE_COLOR);
            // The spacer ring starts where the selection ring ends; with width 2 it covers 24 to
            // 26, so the view needs at least 52 px on its shorter side to show it uncut.
            paint.setStrokeWidth(outerRingWidth);

            outerRect.set(
                    cX - (selectRingRadius + selectRingWidth + outerRingWidth / 2f),
                    cY - (selectRingRadius + selectRingWidth + outerRingWidth / 2f),
                    cX + (selectRingRadius + selectRingWidth + outerRingWidth / 2f),
                    cY + (selectRingRadius + selectRingWidth + outerRingWidth / 2f)
            );
            canvas.drawArc(outerRect, 0, 360, false, paint);
        }
    }

}
