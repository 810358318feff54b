/*
 * Draws a dashed vertical line down the horizontal center of the view. The paint is set up once in
 * every constructor, its stroke width is reset to the measured width on each measure pass, and
 * onDraw strokes a single line from top to bottom.
 */
package com.bilibili.app.vip.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import app.player.AppResources5;

public class VerticalDashView extends View {
    private Paint paint;

    public VerticalDashView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VerticalDashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The stroke width follows the measured width, so the dashes fill the whole width of the
        // view; at 4 px wide, the stroke covers 0 to 4 around the center at 2.
        paint.setStrokeWidth(width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(AppResources5.ColorResources.daynight_color_stroke_line));
        // This view uses a software layer with this paint, so the dash effect is drawn through the
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        // Each dash is 10 px long, followed by a 10 px gap, with a phase offset of 1.
        PathEffect effects = new DashPathEffect(new float[]{10,10}, 1);//线长 间距
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x is getWidth()/2f, so a 5 px wide view draws at 2.5 rather than rounding down to 2.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }
}
