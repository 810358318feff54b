/*
 * Draggable text bubble shown in its own overlay window through the WindowManager rather than
 * inside a view hierarchy. The constructor styles the text and builds one LayoutParams object,
 * which show, setTopicText and the touch handler all change and resubmit. attached records whether
 * the view is in the window manager, so repeated show or dismiss calls do nothing, and layout
 * updates are sent only while attached. Dragging moves the window's x and y to follow the raw
 * touch position.
 */
package com.bilibili.bilibililive.ui.livestreaming.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.player.BuildUtils;
import app.player.DensityUtils2;
import app.player.ResourceIds3;

public class FloatingTopicView extends AppCompatTextView implements View.OnTouchListener {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean attached = false;

    private float touchOffsetX; // 触摸位置与View原点之间的距离
    private float touchOffsetY;
    private int statusBarHeight = 0;

    public FloatingTopicView(Context context) {
        super(context);

        applyStyle(context);
        initWindowParams(context);
    }

    private void applyStyle(final Context context) {
        setMinWidth(DensityUtils2.dpToPx(context, 30f));
        setMaxWidth(DensityUtils2.dpToPx(context, 270f));
        // 12sp
        setTextSize(12);
        setTextColor(0xFF66D6FF);
        int p = DensityUtils2.dpToPx(context, 8f);
        setPadding(p, p, p, p);
        setBackgroundResource(ResourceIds3.Drawable2.float_topic_view_bg);
    }

    /**
     * The overlay window type depends on API level: application overlay from O on, system alert
     * from M, toast before that. The window is not focusable, so it takes no key input from the
     * app beneath it, and top-start gravity makes x and y offsets from the top-left.
     */
    private void initWindowParams(final Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (BuildUtils.isAtLeast(Build.VERSION_CODES.O)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (BuildUtils.isAtLeast(Build.VERSION_CODES.M)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        setOnTouchListener(this);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * @param safeRect the rect which the floating topic view may occupy
     */
    public void show(Rect safeRect) {
        // safeRect is changed in place: its bottom loses the status bar height, then the view is
        // measured without limits and centred in what remains. For example, a rect at left 0 with
        // width 1000 and a measured width of 200 gives x = 0 + (1000 - 200) / 2 = 400.
        if (!attached) {
            safeRect.bottom -= DensityUtils2.getStatusBarHeight(getContext()); // remove status bar height
            measure(
                    MeasureSpec.makeMeasureSpec(safeRect.width(), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(safeRect.height(), MeasureSpec.UNSPECIFIED));
            layoutParams.x = safeRect.left + (safeRect.width() - getMeasuredWidth()) / 2;
            layoutParams.y = safeRect.top + (safeRect.height() - getMeasuredHeight()) / 2;
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void dismiss() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void setTopicText(String topic) {
        setText(topic);
        // Resubmitting the params lets the window resize to fit the new text; before show there is
        // no window to update.
        if (attached) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void setShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept as the touch's offset inside the view, so the window later moves without
                // jumping the grab point to its corner.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                // 移动窗口到当前触点
                float x = event.getRawX();
                // The raw y is reduced by the status bar height, and the stored offsets are then
                // subtracted to give the window's new top-left.
                float y = event.getRawY() - getStatusBarHeight();
                layoutParams.x = (int) (x - touchOffsetX);
                layoutParams.y = (int) (y - touchOffsetY);
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        return false; // 继续传递事件给当前View, 以监听click
    }

    private int getStatusBarHeight() {
        // Zero means the height has not been fetched yet, so it is looked up once and reused. If
        // the lookup itself returns zero, it is repeated on every call.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils2.getStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }
}
