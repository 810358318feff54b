package app.player;

/**
 * Named-event bus: every listener of a name gets the same extra array that was passed to dispatch.
 */
public interface EventDispatcher {
    /**
     * 事件分发
     *
     * @param eventName 事件单元标记
     * @param extra     事件拓展
     */
    void dispatch(String eventName, Object... extra);

    /**
     * 监听事件分发
     *
     * @param listener   监听事件
     * @param eventNames 事件名称
     */
    void addListener(EventListener listener, String... eventNames);

    /**
     * 清除所有事件监听器
     */
    void clear();

    /**
     * 事件监听器
     */
    interface EventListener {
        /**
         * 监听事件
         *
         * @param eventName 事件单元标记
         * @param extra     事件拓展
         */
        void onEvent(String eventName, Object... extra);
    }
}
