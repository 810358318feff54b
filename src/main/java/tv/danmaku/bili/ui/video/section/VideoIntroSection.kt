package tv.danmaku.bili.ui.video.section

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView
import app.player.VideoDetailView
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.CountFormatter
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import java.util.Locale

/**
 * The video's info rows (LabelSection's row, and the playlist's title holder): its title, AV id,
 * play and danmaku counts and description.
 */
class VideoIntroSection(private val itemView: View, private val callback: VideoDetailView?) {
    private var titleView: TextView? = null
    private var avidView: TextView? = null
    private var statsView: TextView? = null
    private var descView: TextView? = null

    fun bindViews() {
        titleView = itemView.findViewById(R.id.title)
        avidView = itemView.findViewById(R.id.avid_title)
        statsView = itemView.findViewById(R.id.info)
        descView = itemView.findViewById(R.id.desc)
    }

    fun bind(data: Any?) {
        val detail = data as? BiliVideoDetail ?: return
        val context = itemView.context
        titleView?.text = detail.mTitle
        avidView?.text = String.format(Locale.CHINA, "AV%d", detail.mAvid)
        statsView?.text = context.getString(R.string.video_detail_stats,
                CountFormatter.formatNumericString(VideoDetailUtils.getPlays(detail), "0"),
                if (detail.mStat == null) "0" else CountFormatter.formatNumericString(detail.mStat.mDanmakus, "0"))
        descView?.text = detail.mDescription
    }

    companion object factory {
        @JvmStatic
        @LayoutRes
        fun getLayoutId(): Int = R.layout.bili_app_layout_video_intro
    }
}
