/*
 * Contract for a player overlay that attaches to a host view, shows with a timeout or
 * persistently, hides or fades out, and reports visibility and tick events to listeners.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;

public interface OverlayController {

    /**
     * 默认的超时时间
     */
    long DEFAULT_TIME_OUT = 6000;

    /**
     * Passed as the times value when ticks are reset; BaseOverlayController keeps real counts at 1
     * or more, so the two never clash.
     */
    int TICK_RESET = -1;

    void attach(ViewGroup container);

    void detach(ViewGroup container);

    /**
     * 自动超时,在一段时间后超时
     */
    void show(long timeout);

    boolean isAttached();

    /**
     * 永久的显示不会被自动隐藏，直到手动了调用hide方法来隐藏
     */
    void showPersistent();

    /**
     * 隐藏UI
     */
    void hide();

    void fadeOut();

    /**
     * 恢复计时器
     */
    void resetTicks();

    boolean isVisible();

    /**
     * 取消自动隐藏
     */
    void cancelAutoHide();

    void tick();

    View getView();

    void setListener(VisibilityListener listener);

    interface VisibilityListener {

        void onShow();

        void onHide();
    }

    interface TickListener {

        /**
         * In BaseOverlayController the flag is true only together with TICK_RESET.
         */
        void onTick(OverlayController overlayController, int times,
                    long delay, boolean idReset);
    }
}
