/*
 * Shows the sub-areas of one parent area in a four-column grid inside a full-height dialog,
 * highlights the currently selected sub-area and reports a tapped sub-area to `listener` before
 * closing. `newInstance` packs the parent id, selected id and parent name into arguments, which
 * `onCreateView` reads back. `onViewCreated` then builds the grid and asks `AllSubTagPresenter` to
 * load sub-areas for the parent id. The presenter answers through `showSubTags` or `refresh`, both
 * of which need the view to exist. `onDestroyView` sets `mDestroyed` and detaches the presenter,
 * and `hasMore` reports that state.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import app.player.DensityUtils2
import app.player.LiveLog
import app.player.LiveRoomRoutes
import tv.danmaku.bili.R
import app.player.ThemeUtils

import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportAreaEvent
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.LoadingImageView

class LiveAllSubareaTagFragment : DialogFragment(), View.OnClickListener, LogTagProvider,
    SubTagView {
    override val logTag = "LiveAllSubareaTagFragment"

    /**
     * Id of the sub-area to highlight. It stays 0 until `onCreateView` reads the arguments, and
     * each cell's item id is compared with it at bind time.
     */
    private var mSelectId: Long = 0
    private var mSelectParentId: Long = 0
    private var mDestroyed: Boolean = false
    private val adapter = StatusViewAdapter()
    private var mSelectParentName: String = ""
    private val presenter = AllSubTagPresenter(this)

    /**
     * Binding for one sub-area cell. It reads `mSelectId` and `listener` each time a cell is bound
     * or clicked, not when the field is created, so later changes to either are picked up.
     */
    private val subAreaAdapter = SubAreaAdapter<NorraRiaNewArea.SubArea>(
        R.layout.bili_live_all_sub_item_tag,
        { holder, item ->
            holder.itemView.findViewById<TintTextView>(R.id.name).text = item.name
            holder.itemView.findViewById<TintTextView>(R.id.name)
                .setCompoundDrawablesWithIntrinsicBounds(
                    if (item.isHot()) R.drawable.ic_live_tag_hot else 0,
                    0, 0, 0
                )
            // Both branches set the color because holders are reused: without the else branch, a
            // cell that once showed the selected item would stay pink for other items.
            if (item.id == mSelectId) {
                holder.itemView.findViewById<TintTextView>(R.id.name)
                    .setTextColor(ThemeUtils.getColor(context, R.color.daynight_color_theme_pink))
            } else {
                holder.itemView.findViewById<TintTextView>(R.id.name)
                    .setTextColor(ThemeUtils.getColor(context, R.color.live_daynight_text_color_black_light_1))
            }
            ImageLoader.getInstance().loadImage(
                item.pic,
                holder.itemView.findViewById<ScalableImageView>(R.id.pic)
            )
            // The dialog closes first and then the listener gets the id. If no listener is set, a
            // tap only closes the dialog.
            holder.itemView.setOnClickListener {
                dismiss()
                listener?.onAreaSelected(item.id)
            }
        })

    /**
     * Set by the host after creation; it is not kept in the arguments, so a recreated fragment
     * starts with null.
     */
    var listener: OnAreaSelected? = null

    interface OnAreaSelected {
        fun onAreaSelected(subTagId: Long)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing keys fall back to 0 for the ids and an empty string for the name.
        arguments?.let {
            mSelectId = it.getLong(ARG_SELECT_ID)
            mSelectParentId = it.getLong(ARG_SELECT_PARENT_ID)
            mSelectParentName = it.getString(SELECTED_PARENT_NAME, "")
        }
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, getLogMessage() ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, getLogMessage() ?: "")
        }
        return inflater.inflate(R.layout.bili_live_all_sub_area_tag_layout, container, false)
    }

    /**
     * Returns null only if building the string throws; callers then log an empty string.
     */
    private fun getLogMessage(): String? {
        var logM: String? = null
        try {
            logM = "mSelectId = $mSelectId, mSelectParentId = $mSelectParentId, mSelectParentName = $mSelectParentName"
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
        }
        return logM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.all_tag_layout).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.close).setOnClickListener(this)
        // Reset here so `hasMore` turns false again when the view is recreated after
        // `onDestroyView`.
        mDestroyed = false
        // The cell delegate must be registered before the presenter delivers items through
        // `setItems`.
        adapter.registerFactories(subAreaAdapter)
        view.findViewById<TintTextView>(R.id.parent_name).text = mSelectParentName
        view.findViewById<RecyclerView>(R.id.recycler).run {
            // Four columns; the adapter's span lookup decides how many columns each item takes.
            val gridLayoutManager = GridLayoutManager(context, 4)
            this@LiveAllSubareaTagFragment.adapter.applySpanSizeLookup(gridLayoutManager)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            isVerticalScrollBarEnabled = false
            setBackgroundResource(R.color.theme_color_bg_white)
            layoutManager = gridLayoutManager
            adapter = this@LiveAllSubareaTagFragment.adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view);
                    // Row check by integer division. With 10 items, (10-1)/4 = 2, so positions 8
                    // and 9 (row 2) get 20dp of bottom space, while position 7 (row 1) gets 0. A
                    // position of -1 yields row 0.
                    if ((this@LiveAllSubareaTagFragment.adapter.itemCount - 1) / 4 == position / 4) {
                        //最后一行
                        outRect.bottom = ScreenUtils.dpToPx(parent.context, 20f)
                    } else {
                        outRect.bottom = 0
                    }
                }
            });
        }
        // Loading starts only after the grid and loading view exist, because the callbacks look
        // them up through `view!!`.
        presenter.loadSubTags(mSelectParentId)
    }

    override fun onStart() {
        super.onStart()
        // The window is full width and screen height, with no dim and a transparent background, so
        // only the layout's own views are drawn. It opens with the bottom card animation.
        val height = DensityUtils2.getScreenHeight(activity)
        dialog.window?.run {
            setDimAmount(0.0f)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
            setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        android.R.color.transparent
                    )
                )
            )
            setWindowAnimations(R.style.LiveCardDialogBottom)
        }
    }

    override fun onClick(view: View?) {
        // The clicked view is matched by identity against views looked up again on each click.
        if (view === this.view?.findViewById<LinearLayout>(R.id.all_tag_layout)) {
            reportAreaEvent("area_alltag_click", mSelectParentId)
            // Reports the all-tag click for the parent id, opens the tag page in the app, then
            // closes the dialog.
            context?.let { LiveRoomRoutes.openUriInApp(it, "http://live.streaming.example/app/mytag/") }
            dismiss()
        } else if (view === this.view?.findViewById<ImageView>(R.id.close)) {
            dismiss()
        }
    }

    /**
     * Every `dismiss` call, including those from click handlers, goes through
     * `dismissAllowingStateLoss`, so closing after state has been saved does not throw.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    /**
     * An empty list shows the loading spinner again instead of an empty grid.
     */
    override fun showSubTags(subTags: List<NorraRiaNewArea.SubArea>) {
        if (subTags.isNotEmpty()) {
            view!!.findViewById<LoadingImageView>(R.id.loading).visibility = View.GONE
            adapter.setItems(subTags)
        } else {
            refresh()
        }
    }

    /**
     * True once the view has been destroyed or the fragment detached.
     */
    override fun hasMore(): Boolean {
        return mDestroyed || isDetached
    }

    /**
     * The flag is set and the presenter detached before the view is torn down.
     */
    override fun onDestroyView() {
        mDestroyed = true
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Requires a live view; it makes the loading view visible and starts its animation.
     */
    override fun refresh() {
        view!!.findViewById<LoadingImageView>(R.id.loading).visibility = View.VISIBLE
        view!!.findViewById<LoadingImageView>(R.id.loading).startLoading()
    }

    companion object {
        private const val ARG_SELECT_ID = "selected_id"
        private const val ARG_SELECT_PARENT_ID = "selected_parent_id"
        private const val SELECTED_PARENT_NAME = "selected_parent_name"

        /**
         * Note the order: the parent id comes first, then the selected id.
         */
        fun newInstance(
            parentId: Long,
            selectId: Long,
            parentName: String
        ) =
            LiveAllSubareaTagFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_SELECT_ID, selectId)
                    putLong(ARG_SELECT_PARENT_ID, parentId)
                    putString(SELECTED_PARENT_NAME, parentName)
                }
            }
    }

    /**
     * A generic grid delegate: each holder inflates `layoutId`, and each bind passes the holder
     * and item to `function`.
     */
    class SubAreaAdapter<T : Any>(
        private val layoutId: Int,
        private val function: (holder: RecyclerView.ViewHolder, item: T) -> Unit
    ) : ItemDelegate<T>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<T> {
            return object : ItemViewHolder<T>(parent.inflate2(layoutId)) {
                override fun bindItem(item: T) {
                    function(this, item)
                }
            }
        }
    }

}
