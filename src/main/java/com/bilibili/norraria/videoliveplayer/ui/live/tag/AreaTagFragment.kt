/*
 * Shows one area's sub-tags in a four-column grid and lets the user pick favourite tags from it.
 * onViewCreated builds the grid, reads the "page" and "selectedTags" arguments and passes the page
 * to TagCache. TagCache answers through the SubTagView methods showSubTags, refresh and hasMore.
 * Every row bind reads the shared selectMode flag, so enterSelectMode and exitSelectMode rebind
 * all rows. A refresh requested while the fragment is hidden is held in pendingRefresh until
 * setUserVisibleCompat reports it visible. Picks are posted as TagSelectEvent, and
 * saveSelectedTags writes the loaded ids to the cache so those tags stop counting as new.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.player.EventBusHelper
import app.R
import app.player.TabPagerAdapter
import app.player.ToastHelper

import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoListActivity
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.norraria.videoliveplayer.ui.requireView

class AreaTagFragment : BaseFragment(), TabPagerAdapter.FragmentFactory, SubTagView {

    /**
     * The argument keys "page" and "selectedTags" are read back by the same strings in
     * onViewCreated, so both sides must change together.
     */
    companion object Factory {
        fun newInstance(
            page: NorraRiaNewArea,
            selectedTags: ArrayList<NorraRiaNewArea.SubArea>
        ): AreaTagFragment {
            val f = AreaTagFragment()
            val b = Bundle()
            b.putParcelable("page", page)
            b.putParcelableArrayList("selectedTags", selectedTags)
            f.arguments = b
            return f
        }
    }

    /**
     * Changing this flag alone does not redraw visible rows; enterSelectMode and exitSelectMode
     * follow it with a full notifyItemRangeChanged for that reason.
     */
    private var selectMode = false
    private var area: NorraRiaNewArea? = null
    /**
     * Used only for markSelected matching and the five-tag limit; it is read from the arguments
     * and never modified here.
     */
    private var selectedTags: List<NorraRiaNewArea.SubArea>? = null
    private var userVisible = false
    /**
     * Set by refreshIfVisible while the fragment is hidden, and cleared once a full rebind has
     * happened.
     */
    private var pendingRefresh = false

    private val adapter = StatusViewAdapter()
    /**
     * TagCache receives this fragment as its SubTagView, so its results land in showSubTags,
     * refresh and hasMore.
     */
    private val tagCache: TagCache = TagCache(this)

    /**
     * The bind lambda reads selectMode and selectedTags, so how a row looks depends on the
     * fragment's state at bind time and not on the item alone.
     */
    private val itemAdapter: ItemDelegate<NorraRiaNewArea.SubArea> = TagItemAdapter(
        bind = { holder, item ->
            var istAddEntry = item.areaType === 1
            val name: TintTextView = holder.itemView.findViewById(R.id.name)
            name.text = item.name
            val hot: TintTextView = holder.itemView.findViewById(R.id.name)
            hot.setCompoundDrawablesWithIntrinsicBounds(
                if (item.isHot) R.drawable.ic_live_tag_hot else 0,
                0,
                0,
                0
            )
            val add: TintImageView = holder.itemView.findViewById(R.id.add)
            add.visibility = if (selectMode && !istAddEntry) View.VISIBLE else View.INVISIBLE
            val ic_new: TintImageView = holder.itemView.findViewById(R.id.ic_new)
            ic_new.visibility =
                if (item.isNew != 1 || selectMode || istAddEntry) View.GONE else View.VISIBLE

            ImageLoader.getInstance().loadImage(
                item.pic,
                holder.itemView.findViewById<ScalableImageView>(R.id.pic)
            )
            if (!istAddEntry) {
                // Only rows that are not istAddEntry get this: a selected item in select mode is
                // drawn at 0.6 alpha with the added icon.
                if (selectMode && item.isSelect) {
                    holder.itemView.alpha = 0.6f
                    holder.itemView.findViewById<TintImageView>(R.id.add)
                        .setImageResource(R.drawable.ic_live_tag_added)
                } else {
                    // Alpha and icon are reset on every bind because holders are reused; without
                    // this a recycled row would keep the faded look of an earlier item.
                    holder.itemView.alpha = 1f
                    holder.itemView.findViewById<TintImageView>(R.id.add)
                        .setImageResource(R.drawable.ic_live_tag_add)
                }
            }
            holder.itemView.setOnClickListener {
                // Outside select mode a tap reports the click and opens the area's video list. If
                // the fragment has no context, nothing happens.
                if (!selectMode) {
                    val context = context
                    if (context != null) {
                        // adapterPosition counts from 0 and reportAreaClick adds 1, so the first
                        // tile reports position 1.
                        reportAreaClick(holder.adapterPosition, item)
                        context.startActivity(
                            LiveAreaVideoListActivity.createIntent(
                                context,
                                item.parent_name,
                                item.parent_id,
                                item.id
                            )
                        )
                    }
                } else {
                    // In select mode, a tap on an already selected item or on an istAddEntry item
                    // does nothing; there is no deselect path here.
                    if (!istAddEntry && !item.isSelect) {
                        // A null selectedTags counts as 0. When it holds five entries, the next
                        // pick shows a toast and the item stays unselected.
                        if ((selectedTags?.size ?: 0) >= 5) {
                            //已选tag数量达到5个时, 弹出toast
                            ToastHelper.showShort(context, R.string.live_fav_tag_limit)
                            return@setOnClickListener
                        }
                        // The row is updated in place instead of through the adapter, and
                        // TagSelectEvent tells listeners about the pick.
                        item.isSelect = true
                        holder.itemView.alpha = 0.6f
                        holder.itemView.findViewById<TintImageView>(R.id.add)
                            .setImageResource(R.drawable.ic_live_tag_added)
                        EventBusHelper.post(LiveAllTagActivity.TagSelectEvent(item))

                    }
                }
            }
        },
        layoutRes = R.layout.bili_live_item_tag
    )

    override fun createFragment(): Fragment {
        return self()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bili_live_layout_recyclerview, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.registerFactories(itemAdapter)
        // The span sizes come from StatusViewAdapter, so its status views can span the grid
        // differently from the four-per-row tiles.
        requireView().findViewById<tv.danmaku.bili.widget.RecyclerView>(R.id.recycler).apply {
            val manager = GridLayoutManager(context, 4)
            self().adapter.applySpanSizeLookup(manager)
            (itemAnimator as? SimpleItemAnimator)?.apply {
                // Turning off change animations stops the full-range notifies from flashing every
                // tile.
                supportsChangeAnimations = false
            }
            isVerticalScrollBarEnabled = false
            setBackgroundResource(R.color.theme_color_bg_white)
            layoutManager = manager
            adapter = self().adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val bottom = parent.getChildAdapterPosition(view)

                    // Only the last grid row gets a 20dp bottom inset. With 10 items, (10-1)/4 =
                    // 2, so positions 8 and 9 (8/4 = 9/4 = 2) get 20dp and positions 0 to 7 get 0.
                    if ((self().adapter.getItemCount() - 1) / 4 == bottom / 4) {
                        outRect.bottom =
                            ScreenUtils.dpToPx(parent.context, 20.0f)
                    } else {
                        outRect.bottom = 0
                    }

                }
            })
        }

        // Loading starts only when arguments exist and hold a page; otherwise the grid stays
        // empty.
        val arguments = arguments
        if (arguments != null) {
            area = arguments.getParcelable<Parcelable>("page") as? NorraRiaNewArea
            selectedTags = arguments.getParcelableArrayList("selectedTags")
            area?.let {
                tagCache.setPage(it)
            }
        }

    }
    /**
     * Wraps a bind lambda and a layout into an ItemDelegate, so the binding code can live in the
     * fragment and read its state.
     */
    class TagItemAdapter(
        private val bind: (ItemViewHolder<NorraRiaNewArea.SubArea>, NorraRiaNewArea.SubArea) -> Unit,
        private val layoutRes: Int) : ItemDelegate<NorraRiaNewArea.SubArea>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaNewArea.SubArea> {
            return object : ItemViewHolder<NorraRiaNewArea.SubArea>(parent.inflate2(layoutRes)) {
                override fun bindItem(item: NorraRiaNewArea.SubArea) {
                    bind(this, item)
                }
            }
        }
    }

    /**
     * pendingRefresh is cleared because the full rebind just done already covers any deferred
     * refresh.
     */
    fun exitSelectMode() {
        selectMode = false
        adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        pendingRefresh = false
    }

    /**
     * markSelected runs before the flag flips, so the isSelect values are correct when the rows
     * rebind in select mode.
     */
    fun enterSelectMode() {
        markSelected(adapter.getItemsOfType(NorraRiaNewArea.SubArea::class.java))
        selectMode = true
        adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        pendingRefresh = false
    }

    /**
     * The isSelect flags are recomputed right away even when hidden; only the view update waits.
     */
    fun refreshIfVisible() {
        markSelected(adapter.getItemsOfType(NorraRiaNewArea.SubArea::class.java))
        if (userVisible) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        } else {
            pendingRefresh = true
        }
    }

    /**
     * Saves the ids of all loaded tags, so the next load of this page does not flag them as new.
     */
    fun saveSelectedTags() {
        tagCache.saveTags(adapter.getItemsOfType(NorraRiaNewArea.SubArea::class.java))
    }

    fun self(): AreaTagFragment = this

    /**
     * A deferred refresh is replayed on becoming visible only if items exist; otherwise
     * pendingRefresh stays set.
     */
    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        userVisible = isVisibleToUser
        if (userVisible && pendingRefresh && adapter.getItemCount() > 0) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount())
            pendingRefresh = false
        }
    }

    /**
     * An empty result shows the adapter's empty view instead of an empty grid.
     */
    override fun showSubTags(data: List<NorraRiaNewArea.SubArea>) {
        if (data.isNotEmpty()) {
            adapter.setItems(data)
        } else {
            adapter.showEmptyView()
        }
    }

    /**
     * TagCache's callback returns this value from isCancel, which ties cancelling the request to
     * activityDie() or detachment.
     */
    override fun hasMore(): Boolean {
        return activityDie() || isDetached()
    }

    /**
     * On a load error this shows the error view, whose retry action calls setPage again for the
     * same page.
     */
    override fun refresh() {
        adapter.showErrorView {
            area?.let { tagCache.setPage(it) }

        }
    }

    /**
     * A tag counts as selected only when both parent_id and id match an entry in selectedTags.
     * Every other tag is set to false, so old flags are cleared, and a null selectedTags clears
     * them all.
     */
    private fun markSelected(list: List<NorraRiaNewArea.SubArea>) {
        for (b in list) {
            val selected = selectedTags?.firstOrNull {
                // selectedTags中存在parent_id和id都相同的tag时标记为已选
                // mark as selected when selectedTags has a tag with the same parent_id and id
                it.parent_id == b.parent_id && it.id == b.id
            }
            b.isSelect = selected != null
        }
    }

    /**
     * Sends alltag_title_click with the area name, the 1-based position, the tag name, the parent
     * id and the tag id, serialized through ReportArgs.toString().
     */
    private fun reportAreaClick(position: Int, item: NorraRiaNewArea.SubArea) {
        val reportArgs = LiveAllTagActivity.ReportArgs(
                area?.name,
                position + 1,
                item.name,
                item.parent_id,
                item.id
        )
        EventReporter.report(LiveClickEventTask.Builder().setEventId("alltag_title_click").setParams(reportArgs.toString()).build())
    }

}
