/*
 * Holds one RecyclerView row that shows an author card. create inflates AuthorCardPresenter's
 * layout, the presenter's views are set up once in init, and each bind maps a MultitypeDetail
 * through VideoDetailMapper to feed the presenter.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.utils.VideoDetailMapper
import tv.danmaku.bili.ui.video.section.AuthorCardPresenter

class SectionHolder private constructor(view: View, callback: VideoDetailView?) : RecyclerView.ViewHolder(view) {

    private val section: AuthorCardPresenter = AuthorCardPresenter(itemView, callback)
    fun bind(detail: MultitypeDetail?) {
        // A null detail leaves the row showing whatever it was last bound to.
        if (detail != null) {
            val video = VideoDetailMapper.convert(detail)
            section.bind(video)
        }
    }

    companion object Creator {
        fun create(parent: ViewGroup, callback: VideoDetailView?): SectionHolder {
            val view = LayoutInflater.from(parent.context).inflate(AuthorCardPresenter.layoutId, parent, false)
            return SectionHolder(view, callback)
        }
    }

    init {
        section.bindViews()
    }
}
