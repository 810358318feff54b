/*
 * Reports six danmaku counts from the player's render config, each as the change since the
 * previous report plus its current total, and keeps those totals as the baseline for the next
 * delta. A throttled call goes through only when 30 seconds have passed since the last pass.
 * reset() clears the baseline and the timestamp, so the next report sends the full totals as
 * deltas.
 */
package tv.danmaku.biliplayer.features.danmaku

import app.player.NeuronsEventReporter
import app.player.PlayerContext2

/**
 * 弹幕数量上报管理器
 * 节流 + 差值算法上报弹幕统计
 */
class DanmakuReporter {
    
    private var lastUpdateTime = 0L
    private var lastCountA = 0
    private var lastCountB = 0
    private var lastCountA7 = 0
    private var lastCountB7 = 0
    private var lastCountA101 = 0
    private var lastCountB101 = 0
    
    /**
     * 上报弹幕统计
     * throttled 为 true 时 30 秒内最多上报一次
     */
    fun reportCounts(playerContext: PlayerContext2?, throttled: Boolean) {
        val now = System.currentTimeMillis()
        
        val shouldReport = if (!throttled) {
            true
        } else {
            (now - lastUpdateTime) >= 30000 // 30秒
        }
        
        if (!shouldReport) {
            return
        }
        
        // A null context returns before lastUpdateTime moves, so the next throttled call may retry
        // at once.
        playerContext ?: return
        
        val dmConfig = playerContext.renderConfig
        if (dmConfig != null) {
            // Types 1, 6, 5 and 4 are summed into one pair of counts, while 7 and 101 each get
            // their own pair.
            val a = dmConfig.primaryCount(1, 6, 5, 4)
            val b = dmConfig.secondaryCount(1, 6, 5, 4)
            val a7 = dmConfig.primaryCount(7)
            val b7 = dmConfig.secondaryCount(7)
            val a101 = dmConfig.primaryCount(101)
            val b101 = dmConfig.secondaryCount(101)
            
            // 上报本次增量与累计值
            NeuronsEventReporter.reportDanmakuDisplayStats(
                a - lastCountA, a,
                b - lastCountB, b,
                a7 - lastCountA7, a7,
                b7 - lastCountB7, b7,
                a101 - lastCountA101, a101,
                b101 - lastCountB101, b101
            )
            
            // Example: if a was 40 last time and is 55 now, 15 and 55 are reported and 55 becomes
            // the baseline.
            lastCountA = a
            lastCountB = b
            lastCountA7 = a7
            lastCountB7 = b7
            lastCountA101 = a101
            lastCountB101 = b101
        }
        
        // Advances even when renderConfig is null, so that pass still starts a new 30-second
        // window.
        lastUpdateTime = now
    }
    
    /**
     * 重置统计数据
     */
    fun reset() {
        lastUpdateTime = 0L
        lastCountA = 0
        lastCountB = 0
        lastCountA7 = 0
        lastCountB7 = 0
        lastCountA101 = 0
        lastCountB101 = 0
    }

    companion object
}
