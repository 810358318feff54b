package app.player;

/**
 * 事件日志接口
 */
public interface EventLogger2 {

    /**
     * 上报事件
     *
     * @param event 事件标识
     * @param args 事件参数
     */
    void log(String event, Object... args);
}
