package app.player

import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.bilifeed.FeedManager
import tv.danmaku.android.log.BLog

class JumpClickProcessor : ClickProcessor {

    override fun process(data: ClickData): Boolean {

        // Without a component context the click returns false and is not treated as handled.
        if (data.info == null || data.info!!.getComponentContext() == null) {
            return false
        }
        val type = data.info!!.getType()
        val params = data.info!!.getParams()
        if ("jump" == type) {
            if (params.isNullOrBlank()) {
                return false
            }
            try {
                val o = JSON.parseObject(params)
                val loader = FeedManager.instance.loader
                if (loader != null) {
                    val c: Context? = data.info?.getComponentContext()?.getContext()
                    loader.onAction(c, o)
                }
            } catch (e: Exception) {
                BLog.e("BiliClickProcessor", e.message)
            }

            // A jump counts as handled even when params fail to parse or no loader is registered.
            return true
        }
        return false
    }
}
