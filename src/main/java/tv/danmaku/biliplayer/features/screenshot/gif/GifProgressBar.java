/*
 * Draws a ProgressBar as usual, then paints a small pink filled dot on top. The dot's horizontal
 * position is a fixed 1020 units of the bar's max, not the current progress. It is shifted right
 * by 1 px, centred vertically, with a 2 dp radius.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build.VERSION_CODES;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import app.player.AppResources14;

public final class GifProgressBar extends ProgressBar {
    private Paint paint;
    private int radius;
    private int offset;

    public GifProgressBar(Context context) {
        super(context);
        this.initPaint();
    }

    public GifProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public GifProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public GifProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setColor(this.getResources().getColor(AppResources14.Colors.pink));
        this.paint.setStyle(Paint.Style.FILL);
        // The radius uses system display metrics through dpToPx, not the view's own context.
        this.radius = dpToPx(2);
        this.offset = 1;
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Example: width 600 and max 3000 give 600 × 0.34 = 204, so the dot is centred at x 205.
        float center = width * (1020.0F / (float)this.getMax());
        canvas.drawCircle(center + this.offset, (float)(height / 2), (float)this.radius, this.paint);
    }

    /**
     * Converts dp to px with Resources.getSystem() metrics and truncates; for example 2 dp at
     * density 2.75 gives 5 px.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp, Resources.getSystem().getDisplayMetrics());
    }
}
