/*
 * Supplies a one-row section to the video detail list. The row exists only while a BiliVideoDetail
 * has been set through setDetail, and it is drawn by a LabelViewHolder that delegates all
 * rendering to a VideoIntroSection presenter. The callback given to create is shared by the
 * section and its holder. onLabelClicked reports to that callback, and clear drops the detail so
 * the section shows nothing.
 */
package tv.danmaku.bili.ui.video.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.RenderableSection
import app.player.VideoDetailView
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

/**
 * 视频信息区域
 */
class LabelSection private constructor(private val callback: VideoDetailView?) : RenderableSection() {

    private var detail: BiliVideoDetail? = null
    /**
     * The row count follows the stored detail: 0 before setDetail or after clear, otherwise
     * exactly 1.
     */
    override fun getCount5(): Int {
        return if (detail == null) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItem2(position: Int): Any? {
        return detail
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        return when (viewType) {
            0 -> {
                // Type 0 is the only type getItemViewType returns, so every other type gets null.
                LabelViewHolder.create(parent, callback)
            }
            else -> null
        }
    }

    fun setDetail(videoDetail: BiliVideoDetail?) {
        detail = videoDetail
    }

    fun clear() {
        detail = null
    }

    fun onLabelClicked() {
        detail?.apply {
            // The label's show is reported only for label type 1. A null label or any other type
            // is ignored.
            if (this.mLabel?.type == 1) {
                callback?.onLabelShow()
            }
        }
    }

    class LabelViewHolder(itemView: View, private val callback: VideoDetailView?) : ViewHolderBase(itemView) {

        companion object LabelHolderFactory {
            fun create(parent: ViewGroup, callback: VideoDetailView?): LabelViewHolder {
                var inflater = LayoutInflater.from(parent.context)
                // The layout id comes from VideoIntroSection, so the inflated view has the ids its
                // presenter looks up.
                val view = inflater.inflate(VideoIntroSection.getLayoutId(), parent, false)
                return LabelViewHolder(view, callback)
            }
        }

        private val presenter: VideoIntroSection

        init {
            // bindViews runs once per holder, right after construction, so the presenter's views
            // exist before bindData calls bind.
            presenter = VideoIntroSection(itemView, callback)
            presenter.bindViews()
        }

        override fun bindData(data: Any?) {
            presenter.bind(data)
        }
    }

    companion object Factory {
        @JvmStatic
        fun create(callback: VideoDetailView?): LabelSection {
            return LabelSection(callback)
        }
    }

}
