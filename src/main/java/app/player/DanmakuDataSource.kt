package app.player

import android.graphics.Color
import com.alibaba.fastjson.JSONArray
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.a_2
import master.flame.danmaku.danmaku.model.android.e

internal class DanmakuDataSource(dataArray: JSONArray?) : AbstractDanmakuParser() {
    private val dataArray: JSONArray?

    init {
        cache = a_2() as DanmakuCache

        context = DanmakuContext.a()
        context.a(2, 3.0f)
        context.d(1.5f)
        context.i(false)
        context.a(0.7f)
        context.a(6)
        context.b(hashMapOf(1 to true))
        context.a(hashMapOf(1 to 5))

        line = DanmakuLine()
        this.dataArray = dataArray
    }

    fun getDanmakuContext(): DanmakuContext {
        return context
    }

    override fun parseDanmakus(): DanmakuContainer? {
        // No data yields no container.
        if (dataArray == null) return null

        val container = e(0)
        // 16 dp converted to pixels for the current density.
        val size = ThumbnailLoader.dpToPx(16f)
        var sumTime: Long = 0
        for (i in 0 until dataArray.size) {
            val o = dataArray.get(i)
            // Non-string entries are skipped, but index keeps the array position i.
            if (o is String) {
                val danmaku = context.w.a(1, context)
                danmaku.text = o
                // Strings are spaced 500 apart starting at 500, so the third string gets 1500.
                sumTime += 500
                danmaku.setTime(sumTime)
                danmaku.type = 1
                danmaku.setLine(line)
                danmaku.textSize = size
                danmaku.priority = -1
                danmaku.textColor = Color.BLACK
                danmaku.tag = context.u
                danmaku.index = i
                container.a(danmaku)
                listener?.onAdded(danmaku)
            }
        }
        return container
    }
}
