/*
 * Manages a player overlay whose own view is built once by createView, added to a host ViewGroup,
 * and shown either with an auto-hide timeout or persistently until hidden. A shown overlay
 * schedules autoHideTask on its view. Each show, hide, fade and detach path removes that task
 * first, so at most one pending hide exists. Ticks come from outside through tick(), are counted
 * only while visible, and go to the tick listeners and onTick. Subclasses change how showing and
 * hiding look through onShowView and onHideView, and hook in through onAttached, onDetached,
 * onShown and onHidden.
 */
package app.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public abstract class BaseOverlayController implements OverlayController {

    /**
     * Only passed to tick listeners and onTick as their delay argument; the auto-hide timer itself
     * uses the timeout given to show.
     */
    protected long autoHideDelay = 800;
    /**
     * The overlay's own root view from createView, not the host given to attach; it stays null
     * until the first attach, and most methods then do nothing.
     */
    protected ViewGroup container;
    /**
     * Counts tick() calls while visible; hide, fadeOut, cancelAutoHide and detach set it back to
     * 0, but show and resetTicks leave it as is.
     */
    public int tickCount = 0;
    /**
     * Set by showPersistent and cleared by show and hide; autoHideTask checks it, so a timer that
     * still fires does not hide a persistent overlay.
     */
    protected boolean persistent = false;
    /**
     * When true, hide and fadeOut do nothing, which also makes a firing autoHideTask a no-op.
     */
    protected boolean hideDisabled = false;
    /**
     * Changed only by onShown and onHidden, so overrides of those must call super or isVisible
     * goes stale.
     */
    private boolean visible = false;
    private boolean tickEnabled = true;
    private VisibilityListener listener;
    private ValueAnimator fadeAnimator;
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            if (!persistent) {
                hide();
            }
        }
    };
    private List<TickListener> tickListeners;

    @Override
    public final void attach(ViewGroup container) {
        // The view is created only on the first attach; later attaches reuse it.
        if (this.container == null) {
            this.container = createView(container.getContext(), container);
        }
        ViewParent parent = this.container.getParent();
        if (parent != null) {
            // Attaching again to the same host only re-shows it; any other parent throws, so
            // callers must detach from the old host first.
            if (parent != container) {
                throw new IllegalArgumentException("please " +
                        "detach from the pre container view " +
                        "before attach to this container view");
            }
            showWithDefaultTimeout();
            onAttached();
        } else {
            container.addView(this.container);
            onAttached();
            // A fresh add runs onAttached before showing, while a re-attach shows first and then
            // calls onAttached.
            showWithDefaultTimeout();
        }
    }

    protected void onAttached() {
    }

    @Override
    public final void detach(ViewGroup container) {
        // The pending hide is removed before the parent checks, so even a detach that throws
        // leaves no timer behind.
        this.container.removeCallbacks(autoHideTask);
        tickCount = 0;
        ViewParent parent = this.container.getParent();
        if (parent == null) {
            throw new IllegalArgumentException("this controller has not " +
                    "attach to this container view");
        }

        if (parent != container) {
            throw new IllegalArgumentException("this controller has " +
                    "attach to another container view");
        }

        hide();
        this.container.setVisibility(View.GONE);
        container.removeView(this.container);

        // The listener gets onHide here as well as inside hide, so it is told even when
        // hideDisabled makes hide do nothing.
        if (listener != null) {
            listener.onHide();
        }
        onDetached();
    }

    protected void onDetached() {
    }

    @Override
    @CallSuper
    public final boolean isAttached() {
        // Needs a prior attach, since container is null until then.
        return container.getParent() != null;
    }

    public final void showWithDefaultTimeout() {
        if (container != null) {
            // DEFAULT_TIME_OUT is 6000, so the overlay hides 6 s after this call unless shown
            // again.
            show(DEFAULT_TIME_OUT);
        }
    }

    @Override
    public final void show(long timeout) {
        if (container != null) {
            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                // Cancelling a running fade restores alpha 1 without hiding, so showing mid-fade
                // keeps the overlay up.
                fadeAnimator.cancel();
            }
            resetTicks();

            // Only the newest timeout counts: show(6000) followed 1 s later by show(3000) hides 3
            // s after the second call.
            container.removeCallbacks(autoHideTask);
            persistent = false;
            onShowView(container);

            container.postDelayed(autoHideTask, timeout);

            if (listener != null) {
                listener.onShow();
            }
            onShown();
        }
    }

    protected void onShowView(ViewGroup container) {
        container.setVisibility(View.VISIBLE);
    }


    /**
     * 显示且不自动隐藏,直到手动关闭为止
     */
    @Override
    public final void showPersistent() {
        if (container != null) {
            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            resetTicks();
            container.removeCallbacks(autoHideTask);
            persistent = true;
            onShowView(container);

            if (listener != null) {
                listener.onShow();
            }
            onShown();
        }
    }

    /**
     * 在ui显示出来调用
     */
    public void onShown() {
        visible = true;
    }

    @Override
    public final void hide() {
        if (container != null && !hideDisabled) {
            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            container.removeCallbacks(autoHideTask);
            tickCount = 0;
            persistent = false;

            // The view is hidden and the listener told before onHidden clears the visible flag.
            onHideView(container);
            if (listener != null) {
                listener.onHide();
            }
            onHidden();
        }
    }

    @Override
    public void fadeOut() {
        if (container != null && !hideDisabled) {

            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                // A fade already in progress is not restarted; a second call returns at once.
                return;
            }
            container.removeCallbacks(autoHideTask);
            tickCount = 0;

            // Animates alpha from 1 to 0 over 200 ms, slowing toward the end.
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeAnimator.setDuration(200);
            fadeAnimator.setInterpolator(new DecelerateInterpolator());
            fadeAnimator.addUpdateListener(animation -> container.setAlpha((float) animation.getAnimatedValue()));
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha goes back to 1 before hiding, so the next show starts fully opaque.
                    container.setAlpha(1);
                    hide();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    container.setAlpha(1);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeAnimator.start();
        }
    }

    /**
     * 在ui隐藏掉之后调用
     */
    public void onHidden() {
        visible = false;
    }

    @Override
    public final void resetTicks() {
        // Reports TICK_RESET (-1) with isReset true to every listener and to onTick; the tick
        // count itself is not changed.
        if (tickListeners != null && !tickListeners.isEmpty()) {
            for (TickListener listener : tickListeners) {
                if (listener != null) {
                    listener.onTick(this, OverlayController.TICK_RESET,
                            autoHideDelay, true);
                }
            }
        }
        onTick(OverlayController.TICK_RESET, autoHideDelay, true);
    }

    protected void onHideView(ViewGroup container) {
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean isVisible() {
        return container != null && visible;
    }

    /**
     * 取消自动隐藏
     */
    @Override
    public void cancelAutoHide() {
        if (container != null) {
            container.removeCallbacks(autoHideTask);
            tickCount = 0;
        }
    }

    @Override
    public void tick() {
        if (tickEnabled && isVisible()) {
            // Wraps before incrementing, so the count goes 0 and then 1 instead of overflowing to
            // a negative value that could match TICK_RESET.
            if (tickCount >= Integer.MAX_VALUE) {
                tickCount = 0;
            }
            tickCount++;

            if (tickListeners != null && !tickListeners.isEmpty()) {
                for (TickListener listener : tickListeners) {
                    if (listener != null) {
                        listener.onTick(this, tickCount, autoHideDelay, false);
                    }
                }
            }
            onTick(tickCount, autoHideDelay, false);
        }
    }

    protected void onTick(int times, long delay, boolean isReset) {
    }

    @Override
    public final void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Called once, on the first attach, with the host's context and the host as parent; a view
     * returned already inside another parent makes attach throw.
     */
    protected abstract ViewGroup createView(Context context, ViewGroup parent);

    @Override
    public View getView() {
        return container;
    }
}
