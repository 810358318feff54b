package app.player

/**
 * :infoeyes 事件兼容接口。每个事件提供 [getEventCode] 与位置参数 [getParams]，
 * 由 [InfoEyesReporter] 转发给 [InfoEyesManager]。
 */
interface TrackEvent {
    fun getEventCode(): String
    /**
     * Values are passed by position, so reordering changes what each slot means.
     */
    fun getParams(): Array<String>
}
