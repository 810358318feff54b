/*
 * A themed text view drawn as a speech bubble. It fills a small upward arrow and a rounded
 * rectangle below it in the secondary theme color, then lets the text draw on top. The arrow's
 * horizontal position follows the anchor width set through setAnchorViewWidth, which is read on
 * the next draw.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import app.player.ResourceIds6;
import app.player.ThemeUtils;

import app.player.ScreenUtils;
import com.bilibili.magicasakura.widgets.TintTextView;

public class LiveFollowTipsSolidView extends TintTextView {

    private int arrowHeight;
    private int arrowWidth;
    private int cornerRadius;
    private int anchorViewWidth;
    @ColorInt
    private int fillColor;
    private Paint paint = new Paint();

    public LiveFollowTipsSolidView(Context context) {
        super(context);
        init();
    }

    public LiveFollowTipsSolidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setAnchorViewWidth(int anchorViewWidth) {
        this.anchorViewWidth = anchorViewWidth;
    }

    private void init() {
        paint.setAntiAlias(true);

        fillColor = ThemeUtils.getThemeColor(getContext(), ResourceIds6.color.theme_color_secondary);
        arrowWidth = ScreenUtils.dpToPx(getContext(), 8.0F);
        arrowHeight = ScreenUtils.dpToPx(getContext(), 4.0F);
        cornerRadius = ScreenUtils.dpToPx(getContext(), 5.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(fillColor);

        // 画三角
        Path p = new Path();
        // The apex lands at measuredWidth minus half the anchor width, which centers it over an
        // anchor sharing this view's right edge. For example, width 200, anchor 40 and an 8
        // px-high arrow 16 px wide give base points (172, 8) and (188, 8) and apex (180, 0). With
        // the default anchor width of 0, the apex sits at the right edge.
        p.moveTo(getMeasuredWidth() - (anchorViewWidth + arrowWidth) / 2, arrowHeight);
        p.rLineTo(arrowWidth / 2, -arrowHeight);
        p.rLineTo(arrowWidth / 2, arrowHeight);
        canvas.drawPath(p, paint);

        // 画圆角矩形
        RectF rect = new RectF(0, arrowHeight, getMeasuredWidth() - arrowHeight, getMeasuredHeight() - arrowHeight);
        // The body starts at the arrow's base, and its right and bottom edges are inset by
        // arrowHeight.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // 画文字
        super.onDraw(canvas);
    }
}
