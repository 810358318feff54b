/*
 * Wraps an ActionBarHolder in a RecyclerView view holder for a multitype detail page. createHolder
 * inflates the action bar layout, and the constructor binds its views once. bind maps the detail
 * through VideoDetailMapper, then for audio items hides one frame and removes the long-press
 * handler that other items get.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.utils.VideoDetailMapper
import tv.danmaku.bili.ui.video.section.ActionBarHolder

/**
 * The constructor is private, so instances come from Factory.createHolder, which inflates the
 * matching layout.
 */
class SectionViewHolder private constructor(view: View, private val listener: VideoDetailView?) :
    RecyclerView.ViewHolder(view) {
    private val sectionHolder: ActionBarHolder = ActionBarHolder(view, listener)
    private var hideView: View? = null
    private var longPressView: View? = null

    init {
        sectionHolder.bindViews()
        hideView = view.findViewById<View>(R.id.frame6)
        longPressView = view.findViewById<View>(R.id.frame1)
    }

    /**
     * A null detail leaves the previous binding untouched. Both branches set visibility and the
     * long-press listener, so a recycled holder never keeps the previous item's state.
     */
    fun bind(detail: MultitypeDetail?) {
        detail?.also {
            sectionHolder.bindData(VideoDetailMapper.convert(detail))
            if (it.isAudio()) {
                hideView?.visibility = View.GONE
                longPressView?.setOnLongClickListener(null)
            } else {
                hideView?.visibility = View.VISIBLE
                longPressView?.setOnLongClickListener(sectionHolder)
            }
        }
    }

    companion object Factory {
        fun createHolder(parent: ViewGroup, listener: VideoDetailView?): SectionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(ActionBarHolder.getLayoutRes(), parent, false)
            return SectionViewHolder(view, listener)
        }
    }
}
