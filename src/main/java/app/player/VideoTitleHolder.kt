/*
 * Holds one RecyclerView row that shows a video intro section. bind maps a MultitypeDetail through
 * VideoDetailMapper into the section, and for audio details it also overwrites the avid title view
 * with an AU-prefixed id.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.utils.VideoDetailMapper
import tv.danmaku.bili.ui.video.section.VideoIntroSection
import java.util.Locale

class VideoTitleHolder private constructor(view: View, private val listener: VideoDetailView?) : RecyclerView.ViewHolder(view) {

    private var section: VideoIntroSection = VideoIntroSection(view, listener)
    private var titleView: TextView?

    fun bind(detail: MultitypeDetail?) {
        if (detail != null) {
            val video = VideoDetailMapper.convert(detail)
            section.bind(video)
            if (detail.isAudio()) {
                // Example: mAvid 123 gives "AU123". A fixed locale keeps the digits Latin, and the
                // safe call skips the write when the layout has no avid_title view.
                titleView?.text = java.lang.String.format(Locale.CHINA, "AU%d", video.mAvid)
            }
        }
    }

    companion object Creator {
        fun create(parent: ViewGroup, listener: VideoDetailView?): VideoTitleHolder {
            val view = LayoutInflater.from(parent.context).inflate(VideoIntroSection.factory.getLayoutId(), parent, false)
            return VideoTitleHolder(view, listener)
        }
    }

    init {
        section.bindViews()
        // Runs after the section initializer above it, so the section's bindViews has already run
        // when the title view is looked up.
        titleView = view.findViewById(AppResources4.IdRes.avid_title)
    }
}
