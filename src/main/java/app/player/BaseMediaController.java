/*
 * Base for a media control overlay that builds its view once through createView, places it in a
 * parent, and manages showing and auto-hiding it. Showing cancels any pending hide, makes the
 * container visible, posts hideRunnable after the timeout unless shown permanently, and restarts a
 * loop that calls onRefresh2 and the refresh listeners every hideTimeoutMs while the controller is
 * shown. hide() ends both loops and resets refreshCount, and hideLocked blocks it entirely.
 */
package app.player;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

public abstract class BaseMediaController implements MediaController {
    private List<RefreshListener> refreshListeners; //媒体控制器刷新器列表
    protected ViewGroup container;
    /**
     * Serves as the refresh loop period and as the delay reported to listeners; the auto-hide
     * delay is set separately by show() to 6000 ms.
     */
    protected long hideTimeoutMs = 800; //刷新UI延时
    /**
     * Only hide, detachFrom and stopRefresh reset this to 0, so showing again without hiding
     * continues the count.
     */
    public int refreshCount = 0; //刷新次数
    protected boolean keepVisible = false; //是否保持可见
    /**
     * While true, hide() does nothing, so the controller also stays visible after its auto-hide
     * fires.
     */
    protected boolean hideLocked = false; //是否锁定隐藏
    private VisibilityListener visibilityListener; //可见性监听器
    /**
     * Logical shown state read by isShowing and the refresh loop, separate from the view's actual
     * visibility.
     */
    private boolean shown = false; //是否显示
    private boolean refreshEnabled = true; //刷新是否可用

    @Override
    public final void attachTo(ViewGroup parent) {
        if (container == null) {
            container = createView(parent.getContext(), parent);
        }
        ViewParent viewParent = container.getParent();
        if (viewParent != null) {
            // Re-attaching to the same parent only shows again, calling show before onAttached2; a
            // fresh attach adds the view and calls onAttached2 first.
            if (viewParent != parent) {
                throw new IllegalArgumentException("please detach from the pre container view before attach to this container view");
            } else {
                show();
                onAttached2();
                return;
            }
        }

        parent.addView(container);
        onAttached2();
        //默认展示
        show();
    }

    protected void onAttached2() {

    }

    @Override
    public final void detachFrom(ViewGroup parent) {
        // Callbacks are removed before the parent checks, so they are cancelled even when this
        // method throws.
        container.removeCallbacks(refreshRunnable);
        container.removeCallbacks(hideRunnable);
        refreshCount = 0;

        ViewParent viewParent = container.getParent();
        if (viewParent == null) {
            throw new IllegalArgumentException("this controller has not attach to this container view");
        } else if (viewParent != parent) {
            throw new IllegalArgumentException("this controller has attach to another container view");
        } else {
            // hide() is skipped when hideLocked, but the view is still set GONE and removed, and
            // the visibility listener still receives onHide.
            hide();
            container.setVisibility(View.GONE);
            parent.removeView(container);
            if (visibilityListener != null) {
                visibilityListener.onHide();
            }
            onDetached2();
        }
    }

    protected void onDetached2() {

    }

    @Override
    @CallSuper
    public final boolean isAttached() {
        // Requires the container that attachTo creates; before the first attach it is null.
        return container.getParent() != null;
    }

    @Override
    public final void show() {
        if (container != null) {
            this.showWithTimeout(6000L);
        }
    }

    @Override
    public final void showWithTimeout(long timeout) {
        if (container != null) {
            // Sends the reset signal, count -1 with hide true, before the new show begins.
            hideNow();
            container.removeCallbacks(hideRunnable);
            keepVisible = false;
            onShow(container);
            container.postDelayed(hideRunnable, timeout);
            if (visibilityListener != null) {
                visibilityListener.onShow();
            }

            if (refreshEnabled) {
                // Removing before posting keeps a single refresh loop; the post runs after
                // markShown below, so its isShowing check passes.
                container.removeCallbacks(refreshRunnable);
                container.post(refreshRunnable);
            }
            markShown();
        }
    }

    protected void onShow(ViewGroup container) {
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPermanently() {
        if (container != null) {
            // Same sequence as showWithTimeout, but keepVisible is set and no hide is posted, so
            // only an explicit hide() ends the display.
            hideNow();
            container.removeCallbacks(hideRunnable);
            keepVisible = true;
            onShow(container);
            if (visibilityListener != null) {
                visibilityListener.onShow();
            }

            if (refreshEnabled) {
                container.removeCallbacks(refreshRunnable);
                container.post(refreshRunnable);
            }
            markShown();
        }
    }

    public void markShown() {
        this.shown = true;
    }

    @Override
    public final void hide() {
        if (container != null && !hideLocked) {
            container.removeCallbacks(refreshRunnable);
            container.removeCallbacks(hideRunnable);
            refreshCount = 0;
            keepVisible = false;
            onHide(container);
            if (visibilityListener != null) {
                visibilityListener.onHide();
            }
            markHidden();
        }
    }

    public void markHidden() {
        this.shown = false;
    }

    @Override
    public final void hideNow() {
        // Leaves visibility unchanged; it only passes the -1 count with the hide flag to listeners
        // and onRefresh2.
        if (refreshListeners != null && !refreshListeners.isEmpty()) {
            for (RefreshListener listener : refreshListeners) {
                if (listener != null) {
                    listener.onProgress(this, -1, hideTimeoutMs, true);
                }
            }
        }
        onRefresh2(-1, hideTimeoutMs, true);
    }

    protected void onHide(ViewGroup container) {
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean isShowing() {
        return container != null && shown;
    }

    @Override
    public void stopRefresh() {
        if (container != null) {
            // Also cancels the pending auto-hide, so the controller stays visible until hide() is
            // called.
            container.removeCallbacks(hideRunnable);
            container.removeCallbacks(refreshRunnable);
            refreshCount = 0;
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!keepVisible) {
                hide();
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules only inside this check, so it ends by itself once refresh is
            // disabled or the controller is no longer shown.
            if (refreshEnabled && isShowing()) {
                // Wraps before incrementing, so the tick after Integer.MAX_VALUE reports 1.
                if (refreshCount >= Integer.MAX_VALUE) {
                    refreshCount = 0;
                }
                ++refreshCount;
                if (refreshListeners != null && !refreshListeners.isEmpty()) {
                    for (RefreshListener refreshListener : refreshListeners) {
                        if (refreshListener != null) {
                            refreshListener.onProgress(BaseMediaController.this, refreshCount, hideTimeoutMs, false);
                        }
                    }
                }
                onRefresh2(refreshCount, hideTimeoutMs, false);
                // With the 800 ms period and a 6000 ms show this gives roughly eight ticks, at
                // about 0, 800 up to 5600 ms, before hide cancels the loop.
                container.postDelayed(refreshRunnable, hideTimeoutMs);
                BLog.d("MediaController", String.format(Locale.US, "%s refresh: (%d, %d)", BaseMediaController.this.getClass().getSimpleName(), refreshCount, hideTimeoutMs));
            }
        }
    };

    protected void onRefresh2(int refreshCount, long delayMillis, boolean hide) {
    }

    /** Refreshes the views at once, reading the player's params again (a forced refresh). */
    public void requestRefresh() {
        if (container != null) {
            // Reuses the current count without changing it and schedules nothing.
            onRefresh2(refreshCount, hideTimeoutMs, true);
        }
    }

    @Override
    public final void setVisibilityListener(VisibilityListener l) {
        this.visibilityListener = l;
    }

    protected abstract ViewGroup createView(Context context, ViewGroup parent);
}
