package app.player

import android.graphics.Color
import com.alibaba.fastjson.JSONArray
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.DanmakuList

/**
 * Turns a JSON array into a danmaku list with a fixed display setup made once in the constructor.
 * Each string entry becomes one item, and other entries are skipped.
 */
internal class DanmakuDataSource(dataArray: JSONArray?) : DanmakuParser2() {
    private val dataArray: JSONArray?

    init {
        setConfig(DanmakuCache())

        danmakuContext = DanmakuContext.create()
        danmakuContext.setStyle(2, 3.0f)
        danmakuContext.setScrollSpeedFactor(1.5f)
        danmakuContext.i(false)
        danmakuContext.setTransparency(0.7f)
        danmakuContext.a(6)
        danmakuContext.setOverlapping(hashMapOf(1 to true))
        danmakuContext.setMaxLines(hashMapOf(1 to 5))

        displayContext = DanmakuLine()
        this.dataArray = dataArray
    }

    fun getDanmakuContext(): DanmakuContext {
        return danmakuContext
    }

    /**
     * Returns null rather than an empty list when no array was given.
     */
    override fun parse(): DanmakuContainer? {
        if (dataArray == null) return null

        val container = DanmakuList(0)
        // Computed once, so every item gets the same 16dp size in pixels.
        val size = ThumbnailLoader.dpToPx(16f)
        var sumTime: Long = 0
        for (i in 0 until dataArray.size) {
            val o = dataArray.get(i)
            if (o is String) {
                val danmaku = danmakuContext.factory.createDanmaku(1, danmakuContext)
                danmaku.text = o
                // The time is increased before it is set, so the first item shows at 500 ms and
                // the next at 1000 ms. Skipped entries neither advance the time nor shift the
                // index: ["a", 5, "b"] gives times 500 and 1000 with indices 0 and 2.
                sumTime += 500
                danmaku.setTime(sumTime)
                danmaku.type = 1
                danmaku.setDisplayContext(displayContext)
                danmaku.textSize = size.toFloat()
                danmaku.priority = -1
                danmaku.textColor = Color.BLACK
                danmaku.tag = danmakuContext.flags
                danmaku.index = i
                container.addItem(danmaku)
                // The listener is optional. When it is set, it hears about each item as that item
                // is added.
                listener?.onDanmakuAdded(danmaku)
            }
        }
        return container
    }
}
