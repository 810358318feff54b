package app.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 延迟日志上报器
 * 在 deferred 标记设置之前暂存上报数据，调用 {@link #flush()} 时统一上报
 *
 * <p>使用方式：
 * <pre>
 * DeferredLogger logger = new DeferredLogger();
 * logger.log(data);          // 延迟保存
 * logger.setDeferred(true);  // 场景确定，标记正确模式
 * logger.flush();            // 上报所有延迟数据
 * </pre>
 */
public class DeferredLogger {

    private List<String> pendingLogs = new ArrayList<>();
    private boolean deferred = false;

    /**
     * 记录一条日志数据。
     * 若已设置 deferred 标记，直接上报；否则先暂存，等待 {@link #flush()} 后统一上报。
     *
     * @param data 埋点数据字符串
     */
    public void log(String data) {
        // Until setDeferred(true), every entry is only queued. Entries logged after an early
        // flush() are queued again and need another flush.
        if (deferred) {
            // 模式已确定，直接上报
            ReplyInfoEyesReporter.reportSpecialReplyShow(data);
        } else {
            // 模式未确定，暂存
            pendingLogs.add(data);
        }
    }

    /**
     * 上报所有暂存的日志数据并清空队列。
     */
    public void flush() {
        // Entries are reported in the order they were logged. flush() does not change the deferred
        // flag.
        for (String data : pendingLogs) {
            ReplyInfoEyesReporter.reportSpecialReplyShow(data);
        }
        // Clearing after the loop keeps a second flush() from reporting the same entries twice.
        pendingLogs.clear();
    }

    /**
     * 设置 deferred 标记。
     * 设为 {@code true} 后，后续 {@link #log(String)} 调用将直接上报。
     *
     * @param deferred 是否已确定场景
     */
    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }
}
