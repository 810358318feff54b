package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A dark rounded bubble around its children with an arrow on one side: BOTTOM puts the arrow's
 * tip at the offset from the left edge, the centre directions in the middle of their side.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float arrowSize;
    private final float radius;
    private ArrowDirection direction = ArrowDirection.BOTTOM_CENTER;
    private int arrowOffset;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xCC000000);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 6 * density;
        radius = 4 * density;
    }

    public void setArrowOffset(int offset) {
        arrowOffset = offset;
        invalidate();
    }

    public int getArrowWidth() {
        return (int) (2 * arrowSize);
    }

    public void setArrowDirection(ArrowDirection direction) {
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        body.set(0, 0, w, h);
        path.reset();
        switch (direction) {
            case TOP:
            case TOP_CENTER: {
                body.top += arrowSize;
                float x = direction == ArrowDirection.TOP ? arrowOffset : w / 2;
                path.moveTo(x - arrowSize, arrowSize);
                path.lineTo(x, 0);
                path.lineTo(x + arrowSize, arrowSize);
                break;
            }
            case LEFT:
            case LEFT_CENTER: {
                body.left += arrowSize;
                float y = direction == ArrowDirection.LEFT ? arrowOffset : h / 2;
                path.moveTo(arrowSize, y - arrowSize);
                path.lineTo(0, y);
                path.lineTo(arrowSize, y + arrowSize);
                break;
            }
            case RIGHT:
            case RIGHT_CENTER: {
                body.right -= arrowSize;
                float y = direction == ArrowDirection.RIGHT ? arrowOffset : h / 2;
                path.moveTo(w - arrowSize, y - arrowSize);
                path.lineTo(w, y);
                path.lineTo(w - arrowSize, y + arrowSize);
                break;
            }
            default: {
                body.bottom -= arrowSize;
                float x = direction == ArrowDirection.BOTTOM ? arrowOffset : w / 2;
                path.moveTo(x - arrowSize, h - arrowSize);
                path.lineTo(x, h);
                path.lineTo(x + arrowSize, h - arrowSize);
                break;
            }
        }
        path.close();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
