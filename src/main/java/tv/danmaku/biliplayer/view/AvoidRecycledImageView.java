/*
 * An image view whose drawing catches any Exception thrown by the standard image drawing and logs
 * it under the class's tag instead of letting it propagate; the constructors only forward to the
 * parent.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import tv.danmaku.android.log.BLog;

public class AvoidRecycledImageView extends AppCompatImageView {
    public AvoidRecycledImageView(Context context) {
        super(context);
    }

    public AvoidRecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvoidRecycledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //这里catch 一下Exception
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // Only the exception's toString is logged, and the frame is left without the image
            // content that failed to draw.
            BLog.e("AvoidRecycledImageView", "draw exception -> " + e.toString());
        }
    }
}
