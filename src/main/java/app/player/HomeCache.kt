package app.player

import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import java.io.File

/**
 * The last live home page that loaded, kept as JSON in the app's files, so that a failed request
 * can show it. Files are read and written on the io thread; the callback hears on the main thread.
 */
object HomeCache {
    private const val FILE_NAME = "live_home_page.json"

    abstract class Callback {
        abstract fun onSuccess(page: NorraRiaHomePage?)

        abstract fun onFailure()
    }

    @JvmStatic
    fun saveHomePage(context: Context?, page: NorraRiaHomePage) {
        val file = cacheFile(context) ?: return
        val json = JSON.toJSONString(page)
        HandlerFactory.post(2) { file.writeText(json) }
    }

    /** A missing or unreadable cache is a failure. */
    @JvmStatic
    fun readHomePage(context: Context?, callback: Callback) {
        val file = cacheFile(context)
        HandlerFactory.post(2) {
            val page = try {
                if (file != null && file.exists()) JSON.parseObject(file.readText(), NorraRiaHomePage::class.java) else null
            } catch (e: Exception) {
                null
            }
            HandlerFactory.post(0) { if (page != null) callback.onSuccess(page) else callback.onFailure() }
        }
    }

    private fun cacheFile(context: Context?): File? = context?.let { File(it.filesDir, FILE_NAME) }
}
