/*
 * DanmakuView that, in debuggable apps, adds a small view to its great-grandparent; long-pressing
 * that view switches drawing between the normal path and an offscreen layer made with saveLayer.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import app.player.DanmakuView;

public class LayerDebugView extends DanmakuView {

    private boolean shouldSaveLayer = false;
    private Paint layerPaint = new Paint();
    private View overlayView;

    public LayerDebugView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isDebuggable(getContext()) && getParent() != null) {
            // If the view is attached again, the earlier overlay is removed first so that overlays
            // do not pile up.
            if (overlayView != null && overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            View v = new View(getContext());
            overlayView = v;
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    shouldSaveLayer = !shouldSaveLayer;
                    // Returning false leaves the long click unconsumed; nothing invalidates the
                    // view, so the switch shows on the next draw.
                    return false;
                }
            });
            // Needs three ancestor levels, the third a ViewGroup; otherwise this throws
            // NullPointerException or ClassCastException.
            ViewGroup rootView = (ViewGroup) getParent().getParent().getParent();
            // 100 by 100 pixel target, moved 80 pixels down.
            rootView.addView(v, 100, 100);
            v.setY(80);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shouldSaveLayer) {
            // Draws the whole canvas through one offscreen layer, which restore then composites
            // back.
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public void setShouldSaveLayer(boolean shouldSaveLayer){
        this.shouldSaveLayer = shouldSaveLayer;
    }

    private boolean isDebuggable(Context context) {
        boolean debug = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();

            // Reads FLAG_DEBUGGABLE from the app info; any throwable leaves the result false.
            debug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {

        }
        return debug;
    }
}
