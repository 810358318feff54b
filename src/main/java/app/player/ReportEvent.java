package app.player;

/**
 * 上报事件类
 */
public abstract class ReportEvent {

    /**
     * 返回事件名称
     *
     * @return 事件名称
     */
    public abstract String getEventName();

    /**
     * 返回事件的参数
     *
     * @return 参数列表
     */
    public abstract String[] getEventParams();
}
