/*
 * Adds at most one bangumi entrance row to the video detail list. setDetail stores the detail, and
 * getCount5 reports one row only while that detail carries bangumi info. View type 6 makes
 * createViewHolder build a BangumiViewHolder. The holder fills in the cover, title and a status
 * line, stores the bangumi info in the item view's tag, and opens the season from that tag on
 * click.
 */
package tv.danmaku.bili.ui.video.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.RenderableSection
import app.player.RecyclerAdapterBase.ViewHolderBase
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.helper.RelativeDateFormatter

class InfoSection : RenderableSection() {
    private var detail: BiliVideoDetail? = null

    override fun getItem2(position: Int): Any? {
        return detail
    }

    override fun getItemViewType(position: Int): Int {
        // createViewHolder checks this same value, so the two must change together.
        return 6
    }

    override fun getCount5(): Int {
        return if (detail?.mBangumiInfo != null) 1 else 0
    }

    fun setDetail(detail: BiliVideoDetail?) {
        this.detail = detail
    }

    fun clear() {
        detail = null
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        when (viewType) {
            6 -> return BangumiViewHolder.create(parent)
            else -> return null
        }
    }

    class BangumiViewHolder(itemView: View) : ViewHolderBase(itemView), View.OnClickListener {
        private var cover: ScalableImageView
        private var titleView: TextView
        private var contentView: TextView

        init {
            cover = itemView.findViewById(R.id.cover)
            titleView = itemView.findViewById(R.id.title)
            contentView = itemView.findViewById(R.id.content)
            // The holder listens on the whole row, so onClick receives the item view whose tag
            // bindData sets.
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any) {
            // Returns early when the detail has no bangumi info, leaving the previous content and
            // tag in place.
            val bangumiInfo = VideoDetailUtils.getBangumiInfo(data as BiliVideoDetail) ?: return
            ImageLoader.getInstance().loadImage(bangumiInfo.mCover, cover)
            titleView.text = bangumiInfo.mTitle
            val context = itemView.context
            // Finished seasons show the total count. Otherwise a weekday from 0 to 6 picks a
            // character from weekdayChars, so 2 gives weekdayChars[2]. Any other value, such as -1
            // or 7, falls back to the plain serial text.
            if (bangumiInfo.isFinish) {
                contentView.text = context.getString(R.string.bangumi_item_end_fmt1, bangumiInfo.mTotalCount)
            } else if (bangumiInfo.mWeekday < 0 || 6 < bangumiInfo.mWeekday) {
                contentView.setText(R.string.video_detail_bangumi_season_serial)
            } else {
                contentView.text = context.getString(R.string.video_detail_bangumi_season_serial_fmt,
                        RelativeDateFormatter.weekdayChars[bangumiInfo.mWeekday])
            }
            itemView.tag = bangumiInfo
        }

        override fun onClick(v: View) {
            // Before the first bind the tag is not bangumi info, so a click does nothing.
            if (v.tag is BiliVideoDetail.BangumiInfo) {
                val bangumiInfo = v.tag as BiliVideoDetail.BangumiInfo
                LoginNavigator.openBangumi(v.context, bangumiInfo.mSeasonId, 4, 0, "main.ugc-video-detail.0.0")
            }
        }

        companion object {
            fun create(parent: ViewGroup): BangumiViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_layout_list_item_bangumi_entrance, parent, false)
                return BangumiViewHolder(itemView)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): InfoSection {
            return InfoSection()
        }
    }
}
