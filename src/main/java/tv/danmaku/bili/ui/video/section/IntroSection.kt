/*
 * Adds the author card row to the video detail list and lets the page show or dismiss its follow
 * bubble. getCount5 gives one row only for a single-staff video whose owner mid passes the check.
 * View type 2 builds an AuthorViewHolder that wraps an AuthorCardPresenter. The section keeps the
 * last holder it created, so showBubble and release can reach that card's popup.
 */
package tv.danmaku.bili.ui.video.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.RenderableSection
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.VideoDetailView
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils

class IntroSection private constructor(private val listener: VideoDetailView?) : RenderableSection() {
    private var detail: BiliVideoDetail? = null
    /**
     * Holds only the most recently created holder; earlier holders are no longer reachable for
     * bubble calls.
     */
    private var viewHolder: AuthorViewHolder? = null


    override fun getItem2(position: Int): Any? {
        return detail
    }

    override fun getItemViewType(position: Int): Int {
        return 2
    }

    override fun getCount5(): Int {
        var enabled = false
        if (VideoDetailUtils.isSingleStaff(detail)) {
            val ownerMid = VideoDetailUtils.getOwnerMid(detail)
            // Only a valid owner mid gets the card; mid 928123 is excluded
            enabled = ownerMid >= 1 && ownerMid != 928123L
        }
        return if (enabled) 1 else 0
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        when (viewType) {
            2 -> {
                viewHolder = AuthorViewHolder.create(parent, listener)
                return viewHolder
            }
            else -> return null
        }
    }

    fun setVideo(video: BiliVideoDetail) {
        this.detail = video
    }

    fun release() {
        // Clears the detail and dismisses any bubble on the last holder; the holder reference
        // itself is kept.
        detail = null
        if (viewHolder != null) {
            viewHolder!!.dismissBubble()
        }
    }

    fun showBubble() {
        if (viewHolder != null) {
            viewHolder!!.showBubble()
        }
    }

    class AuthorViewHolder(itemView: View, private val listener: VideoDetailView?) : ViewHolderBase(itemView) {
        /**
         * The presenter is created and its views looked up once per holder, before any bindData
         * call.
         */
        private var authorCard: AuthorCardPresenter = AuthorCardPresenter(itemView, listener)

        init {
            authorCard.bindViews()
        }

        override fun bindData(data: Any?) {
            authorCard.bind(data)
        }

        fun showBubble() {
            authorCard.showPopup()
        }

        fun dismissBubble() {
            authorCard.dismissPopup()
        }

        companion object {

            fun create(parent: ViewGroup, listener: VideoDetailView?): AuthorViewHolder {
                // Inflates the layout named by AuthorCardPresenter so that the presenter finds its
                // child views.
                val itemView = LayoutInflater.from(parent.context).inflate(AuthorCardPresenter.layoutId, parent, false)
                return AuthorViewHolder(itemView, listener)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(listener: VideoDetailView?): IntroSection {
            return IntroSection(listener)
        }
    }
}
