package tv.danmaku.bili.ui.video.performance

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import com.bilibili.lib.image.ImageLoadingListener
import java.util.EnumMap

/**
 * The video page's UI milestones: when each entry was first reached (elapsed realtime, ms), the
 * detail's data and the first cover shown among them.
 */
class PlayerUiTracer {
    enum class Entry {
        ON_DETAIL_DATA, ON_COVER_LOADED
    }

    private val marks = EnumMap<Entry, Long>(Entry::class.java)

    /** Marks a cover load that completes. */
    val imageListener: ImageLoadingListener = object : ImageLoadingListener {
        override fun onLoadStarted(uri: String?, view: View?) {}

        override fun onLoadCompleted(uri: String?, view: View?, bitmap: Bitmap?) {
            mark(Entry.ON_COVER_LOADED)
        }

        override fun onLoadFailed(uri: String?, view: View?, err: String?) {}
    }

    fun getImageLoadingListener(): ImageLoadingListener = imageListener

    /** Only the first time an entry is reached counts. */
    fun mark(entry: Entry) {
        if (!marks.containsKey(entry)) {
            marks[entry] = SystemClock.elapsedRealtime()
        }
    }
}
