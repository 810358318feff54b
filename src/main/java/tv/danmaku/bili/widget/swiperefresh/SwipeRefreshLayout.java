package tv.danmaku.bili.widget.swiperefresh;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The app's pull-to-refresh layout, a FrameLayout (the list pages add their loading view over the
 * list in it). Its first child other than the progress circle is the list; pulled down where the
 * list can't scroll up, the circle (ShadowCircleView) follows the pull and, released past 64dp,
 * stays spinning and the listener refreshes. setRefreshing shows or hides the spinning circle
 * without telling the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child);
    }

    private final ShadowCircleView circle;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    private final float threshold;
    @Nullable
    private OnRefreshListener listener;
    @Nullable
    private OnChildScrollUpCallback childScrollUpCallback;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float pull;
    private float refreshingOffset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * density;
        refreshingOffset = threshold / 2;
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        circle = new ShadowCircleView(context, 0xFFFAFAFA);
        circle.setImageDrawable(progress);
        circle.setVisibility(View.GONE);
        int size = (int) (40 * density);
        addView(circle, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnChildScrollUpCallback(@Nullable OnChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }

    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        setColorSchemeColors(colors);
    }

    public void setColorSchemeColors(int... colors) {
        progress.setColorSchemeColors(colors);
    }

    /** Where the spinning circle's top stands while refreshing (px from the top); scale is not drawn. */
    public void setProgressViewEndTarget(boolean scale, int end) {
        refreshingOffset = end;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            circle.setTranslationY(refreshingOffset);
            circle.setVisibility(View.VISIBLE);
            circle.bringToFront();
            progress.setAlpha(255);
            progress.start();
        } else {
            progress.stop();
            circle.setVisibility(View.GONE);
        }
    }

    /** The list: the first child that isn't the circle. */
    @Nullable
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != circle) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public boolean canChildScrollUp() {
        View target = getTarget();
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canChildScrollUp(this, target);
        }
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - initialY > touchSlop) {
                    dragging = true;
                    initialY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull = Math.max(0, (ev.getY() - initialY) / 2);
                if (pull > 0 && circle.getVisibility() != View.VISIBLE) {
                    circle.setVisibility(View.VISIBLE);
                    circle.bringToFront();
                }
                circle.setTranslationY(Math.min(pull, threshold) - circle.getHeight());
                progress.setAlpha((int) (255 * Math.min(1, pull / threshold)));
                progress.setProgressRotation(pull / threshold);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= threshold;
                pull = 0;
                setRefreshing(release);
                if (release && listener != null) {
                    listener.onRefresh();
                }
                return true;
        }
        return false;
    }
}
