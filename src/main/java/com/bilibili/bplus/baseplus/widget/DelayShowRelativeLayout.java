/*
 * A RelativeLayout that becomes visible only after a configured delay, read in seconds from a
 * layout attribute. Hiding is also routed through the handler, but with no delay. Each
 * setVisibility call first cancels both pending message kinds, so the latest request wins, and
 * showing then hiding within the delay never shows the view. With a delay of 0 or no attribute,
 * setVisibility behaves as usual.
 */
package com.bilibili.bplus.baseplus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bilibili.bplus.baseplus.AppResources;

import java.lang.ref.WeakReference;

/**
 * 设置为可见时延时出现
 */
public class DelayShowRelativeLayout extends RelativeLayout {

    /**
     * Holds the layout weakly, so a queued message does not keep a discarded layout alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class DelayShowHandler extends Handler {

        private static final int WHAT_GONE = 0;
        private static final int WHAT_VISIBLE = 1;

        private final WeakReference<DelayShowRelativeLayout> layoutRef;

        public DelayShowHandler(DelayShowRelativeLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            DelayShowRelativeLayout layout = layoutRef.get();
            if (layout != null) {
                switch (msg.what) {
                    case WHAT_GONE:
                        // arg1 carries the requested visibility, INVISIBLE or GONE; nothing is
                        // done if the layout is already in that state.
                        if (layout.getVisibility() != msg.arg1) {
                            // Goes through setSuperVisibility so the change is applied directly
                            // instead of being queued again by the override.
                            layout.setSuperVisibility(msg.arg1);
                        }
                        break;

                    case WHAT_VISIBLE:
                        if (layout.getVisibility() != View.VISIBLE) {
                            layout.setSuperVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Handler's implicit no-argument constructor binds it to the looper of the thread that creates
     * the layout.
     */
    private Handler handler = new DelayShowHandler(this);

    private float delaySeconds;

    public DelayShowRelativeLayout(Context context) {
        this(context, null);
    }

    public DelayShowRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelayShowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.AppStyleable.DelayShowRelativeLayout, defStyleAttr, 0);
        // The default of 0 turns the delay off.
        delaySeconds = a.getFloat(AppResources.AppStyleable.DelayShowRelativeLayout_delay, 0);
        a.recycle();
    }

    @Override
    public void setVisibility(int visibility) {
        if (delaySeconds > 0) {
            handler.removeMessages(DelayShowHandler.WHAT_GONE);
            handler.removeMessages(DelayShowHandler.WHAT_VISIBLE);
            if (visibility == VISIBLE) {
                // Example: a delay of 0.5 seconds posts the show after 500 ms.
                handler.sendEmptyMessageDelayed(DelayShowHandler.WHAT_VISIBLE,
                        (long) (delaySeconds * 1000));
            } else {
                // The hide is posted without delay, so it takes effect on the handler's next turn
                // rather than during this call.
                handler.sendMessage(handler.obtainMessage(DelayShowHandler.WHAT_GONE, visibility, 0));
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    private void setSuperVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
