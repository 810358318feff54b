/*
 * WebView that notifies a listener once, on the first draw after any layout request. requestLayout
 * raises a flag, and onDraw fires the listener and then drops it, so each listener set through
 * setDisplayFinish runs at most once.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewDrawFinish extends WebView {
    public interface DrawFinishListener {
        void onDrawFinish();
    }

    private DrawFinishListener drawFinishListener;
    /**
     * Never reset, so once any layout has been requested every later listener fires on the next
     * draw. The field initializer runs after the WebView constructor returns, so a request made
     * during construction is overwritten with false.
     */
    boolean layoutRequested = false;

    public WebViewDrawFinish(Context context) {
        super(context);
    }

    public WebViewDrawFinish(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewDrawFinish(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisplayFinish(DrawFinishListener listener) {
        drawFinishListener = listener;
    }

    @Override
    public void requestLayout() {
        layoutRequested = true;
        super.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared after firing so later draws stay silent; set a new listener to be told again.
        if (null != drawFinishListener && layoutRequested) {
            drawFinishListener.onDrawFinish();
            drawFinishListener = null;
        }
    }
}
