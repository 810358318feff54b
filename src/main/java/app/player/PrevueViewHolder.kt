/*
 * A RecyclerView row that shows one prevue section as a horizontal strip of episodes with a title
 * and a read-more link. bind hands the section's prevues and current episode to a PrevueAdapter
 * and scrolls the strip to the current item. The owning list then pushes in the download lookup, a
 * selected episode, or a download or cache refresh for visible items. When the section has more
 * than two prevues, a click on the row, the link or the arrow asks the hosting DetailClickHandler
 * activity to open the section. reset and clearItems empty the strip for reuse.
 */
package app.player

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPrevueSection
import com.bilibili.bangumi.ui.page.detail.DetailClickHandler
import com.bilibili.bangumi.ui.widget.FixedLinearLayoutManager
import com.bilibili.bangumi.ui.widget.SmoothScrollSpeedFixedLinearLayoutManger
import com.bilibili.videodownloader.model.VideoDownloadEntry

internal class PrevueViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private val rootView: View = itemView.findViewById(R.id.rootCL)
    private val prevueList: RecyclerView = itemView.findViewById(R.id.prevueRV)
    private val readMoreView: TextView = itemView.findViewById(R.id.readMoreTV)
    private val arrowView: ImageView = itemView.findViewById(R.id.arrowIV)
    private val titleView: TextView = itemView.findViewById(R.id.titleTV)
    private val episodeAdapter: PrevueAdapter = PrevueAdapter()
    /**
     * 12dp in pixels, set in initViews; the scroll offset uses four times this, i.e. 48dp.
     */
    private var padding: Int = 0
    private var layoutManager: FixedLinearLayoutManager? = null
    private var expandable = true

    /**
     * Only this constructor runs initViews, so listeners, layout manager and adapter are attached
     * only for rows built from a Context.
     */
    constructor(context: Context) : this(LayoutInflater.from(context).inflate(R.layout.bangumi_item_detail_prevue_list, null)) {
        initViews()
    }

    private fun initViews() {
        padding = BangumiHelper.dpToPx(itemView.context, 12F)
        readMoreView.setOnClickListener(this)
        arrowView.setOnClickListener(this)
        layoutManager = SmoothScrollSpeedFixedLinearLayoutManger(itemView.context,
                LinearLayoutManager.HORIZONTAL, false)
        prevueList.layoutManager = layoutManager
        prevueList.adapter = episodeAdapter
        prevueList.overScrollMode = View.OVER_SCROLL_NEVER
        rootView.setOnClickListener(this)
    }

    fun bind(data: BangumiUniformPrevueSection, episode: BangumiUniformEpisode?) {
        titleView.text = data.title
        // With no episode the current epid passed on is 0.
        episodeAdapter.setEpisodes(data.prevues, episode?.epid ?: 0L)
        episodeAdapter.notifyDataSetChanged()
        // onClick reads the section back from this tag.
        itemView.tag = data
        if (!TextUtils.isEmpty(data.moreTitle)) {
            readMoreView.text = data.moreTitle
        } else {
            readMoreView.setText(R.string.bangumi_detail_prevue_list_read_more)
        }
        // For example 2 prevues leaves the link hidden and makes clicks do nothing; 3 shows it.
        expandable = (data.prevues?.size ?: 0) > 2
        if (expandable) {
            readMoreView.visibility = View.VISIBLE
        } else {
            readMoreView.visibility = View.GONE
        }
        updateScrollPosition()
    }

    fun setDownloadEntries(downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?) {
        episodeAdapter.downloadLookup = downloadEntries
    }

    /**
     * 1. do nothing if adapter is empty
     * 2. rebind visible child items state if epid is not given
     */
    fun updateDownloadState(epid: Long): Boolean = when {
        episodeAdapter.itemCount <= 0 -> false
        // adapterPosition here is this row's place in the outer list, not a position in the strip.
        // With a specific epid nothing is rebound, but true is still returned.
        epid == -1L && episodeAdapter.itemCount > 0 && prevueList.childCount > 0 && adapterPosition >= 0 -> {
            episodeAdapter.notifyDataSetChanged()
            true
        }
        else -> true
    }

    /**
     * Returns false only for an empty strip; true is returned even when no visible holder matches
     * epid.
     */
    fun refreshEntry(epid: Long): Boolean = when {
        episodeAdapter.itemCount <= 0 -> false
        else -> {
            findHolderForEpisode(epid)?.let {
                // Checks the outer row's position, while bindCacheState gets the inner holder's
                // position.
                if (adapterPosition >= 0) {
                    episodeAdapter.bindCacheState(it, it.adapterPosition)
                }
            }
            true
        }
    }

    /**
     * Only on-screen children are searched, matched by item id within the adapter's range;
     * off-screen items pick up new state on their next bind.
     */
    private fun findHolderForEpisode(epid: Long): RecyclerView.ViewHolder? {
        if (prevueList.childCount == 0) {
            return null
        }
        for (i in 0 until prevueList.childCount) {
            val view = prevueList.getChildAt(i)
            val holder = prevueList.getChildViewHolder(view)
            val adapterPosition = holder.adapterPosition
            val itemId = holder.itemId
            if (episodeAdapter.itemCount > 0
                    && adapterPosition >= 0
                    && adapterPosition < episodeAdapter.itemCount
                    && itemId == epid) {
                return holder
            }
        }
        return null
    }

    /**
     * Rebinds the whole strip but does not scroll; updateScrollPosition moves to the new item.
     */
    fun selectEpisode(epid: Long) {
        episodeAdapter.setCurrentEpid(epid)
        episodeAdapter.notifyDataSetChanged()
    }

    fun updateScrollPosition() {
        val index = episodeAdapter.indexOfCurrent()
        if (index != -1 && layoutManager != null) {
            layoutManager!!.scrollToPositionWithOffset(index, padding * 4)
        }
    }

    /**
     * Stops any running scroll, then empties the strip with current epid 0.
     */
    fun reset() {
        prevueList.stopScroll()
        episodeAdapter.setEpisodes(null, 0L)
        episodeAdapter.notifyDataSetChanged()
    }

    fun clearItems() {
        //用来清空当前adapter里面的items
        episodeAdapter.clear()
    }

    override fun onClick(v: View) {
        if (expandable) {
            val data = itemView.tag
            if (data is BangumiUniformPrevueSection) {
                val activity = ThemeUtils.unwrapActivity(v.context)
                if (activity is DetailClickHandler) {
                    activity.onSectionClick(data.index)
                }
            }
        }
    }

    /**
     * Returns the first visible position, in order, that has an interaction and whose view's left
     * edge is not off the start of the strip; null if nothing is visible or none matches.
     */
    fun findVisibleItemView(): View? {
        val layoutManager = prevueList.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            if (first == -1 || last == -1) return null

            for (i in first..last) {
                if (episodeAdapter.hasInteraction(i)) {
                    val view = layoutManager.findViewByPosition(i)
                    if ((view?.x ?: 0f) >= 0) {
                        return view
                    }
                }
            }
        }
        return null
    }
}
