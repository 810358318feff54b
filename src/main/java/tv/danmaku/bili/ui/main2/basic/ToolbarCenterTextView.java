/*
 * Toolbar title view that draws its own text so the title sits on the screen's horizontal center
 * when the view is wider than the text, without leaving the view. init caches the screen width,
 * the orientation and the view's own paint set to the theme title color. onDraw uses these through
 * computeTextX and computeTextY, onConfigurationChanged refreshes the width on rotation, and tint
 * reapplies the color.
 */
package tv.danmaku.bili.ui.main2.basic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.Tintable;

public class ToolbarCenterTextView extends AppCompatTextView implements Tintable {
    private int screenWidth;
    private int orientation;
    private Paint textPaint;
    private Context context;

    public ToolbarCenterTextView(Context context) {
        this(context, null);
    }

    public ToolbarCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        orientation = getResources().getConfiguration().orientation;
        textPaint = getPaint();
        int textColor = ThemeUtils.getColorById(context,
                tv.danmaku.bili.R.color.theme_color_primary_tr_title);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A non-positive screen width would break the screen-center math, so the stock TextView
        // drawing is used instead.
        if (screenWidth <= 0) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            String text = getText().toString();
            float textX = computeTextX(text);
            float textY = computeTextY();
            canvas.drawText(text, textX, textY, textPaint);
            canvas.restore();
        }
    }

    private float computeTextX(String text) {
        float textX;
        int measuredWidth = getMeasuredWidth();
        float textWidth = textPaint.measureText(text);
        if (measuredWidth <= textWidth) {//文本不窄于控件，直接从左侧绘制
            textX = 0;
        } else {//测量的宽度超出文本宽度，以屏幕中心为基准缩小最终控件
            //计算view的左右边界
            float left = getX();
            float right = left + measuredWidth;
            float center = left + measuredWidth / 2;
            float screenCenter = screenWidth / 2;
            // Example: a 1080 screen gives a center of 540; with left 100 and width 600, right is
            // 700 and center is 400, and the text is 200 wide. Left is farther from 540, so the
            // shift is min(540-400, 700-400-100) = 140, and textX = 300+140-100 = 340, which
            // places the text at 440..640, centered on 540.
            if (Math.abs(left - screenCenter) > Math.abs(right - screenCenter)) {//需要以右边界为基准缩小view宽度
                float diffCenterToScreen = screenCenter - center;
                float diffCenterToEdge = right - center - textWidth / 2;
                // Taking the minimum stops the shift once the text would pass the right edge.
                float translateX = Math.min(diffCenterToScreen, diffCenterToEdge);
                textX = measuredWidth / 2 + translateX - textWidth / 2;
            } else {//需要以左边界为基准缩小view宽度
                float diffCenterToScreen = center - screenCenter;
                float diffCenterToEdge = center - textWidth / 2 - left;
                float translateX = Math.min(diffCenterToScreen, diffCenterToEdge);
                textX = measuredWidth / 2 - translateX - textWidth / 2;
            }
        }
        return textX;
    }

    private float computeTextY() {
        // Places the baseline so the ascent-to-descent box is centered vertically: height 100,
        // ascent -30 and descent 10 give (100-40)/2+30 = 60.
        return (getMeasuredHeight() - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        // The width is reread only when the orientation changes, since rotation is what swaps the
        // screen width.
        if (orientation != newOrientation) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            orientation = newOrientation;
            invalidate();
        }
    }

    @Override
    public void tint() {
        int textColor = ThemeUtils.getColorById(context,
                tv.danmaku.bili.R.color.theme_color_primary_tr_title);
        textPaint.setColor(textColor);
        invalidate();
    }
}
