/*
 * Contract for a player control overlay that attaches to a container view, shows for a limited
 * time or permanently, hides, and reports refresh ticks and visibility changes to listeners.
 */
package app.player;

import android.view.ViewGroup;

public interface MediaController {
    /**
     * 添加播放控制组件
     */
    void attachTo(ViewGroup parent);

    /**
     * 移除播放控制组件
     */
    void detachFrom(ViewGroup parent);

    /**
     * 判断是否已添加到容器
     */
    boolean isAttached();

    /**
     * 展示
     */
    void show();

    /**
     * 展示，超时后隐藏
     */
    void showWithTimeout(long delayMills);

    /**
     * 常驻展示，不自动隐藏
     */
    void showPermanently();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 通知刷新监听器进入隐藏状态
     */
    void hideNow();

    /**
     * 是否展示
     */
    boolean isShowing();

    /**
     * 停止刷新
     */
    void stopRefresh();

    /**
     * 设置监听器 可视和不可视
     */
    void setVisibilityListener(VisibilityListener listener);

    /**
     * 刷新监听器
     */
    interface RefreshListener {
        /**
         * In BaseMediaController, isHide true comes with refreshCount -1 from hideNow, while
         * periodic ticks send counts from 1 upward with isHide false.
         */
        void onProgress(final MediaController controller, int refreshCount, long refreshTimeMills, boolean isHide);
    }

    /**
     * 可视和不可视
     */
    interface VisibilityListener {
        void onShow();

        void onHide();
    }
}
