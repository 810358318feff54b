/*
 * A full-screen dialog for choosing a live area for a room, with one swipeable page of area tags
 * per parent area and a row of recently chosen areas. newInstance stores the room id and live type
 * as arguments. onCreate gets a view model shared with the host activity. onViewCreated wires back
 * handling and tab colours, then calls applyLayoutParams, which reads the arguments, starts
 * loading, and observes the categories, history and state streams. Tapping a tag or history entry
 * passes its area to the callback, and backing out passes null.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.R
import app.player.ThemeManager
import app.player.ThemeUtils

import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.ParentLiveArea
import com.bilibili.bilibililive.ui.livestreaming.extension.dpToPx
import com.bilibili.bilibililive.ui.livestreaming.extension.gone
import com.bilibili.bilibililive.ui.livestreaming.extension.invisible
import com.bilibili.bilibililive.ui.livestreaming.extension.show
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveCategoryViewModel
import com.bilibili.bilibililive.uibase.widget.FlowLayout
import tv.danmaku.bili.widget.PagerSlidingTabStrip
import com.bilibili.norraria.dialog.BaseDialogFragment
import com.bilibili.magicasakura.widgets.TintProgressBar
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LiveCategoryDialog : BaseDialogFragment() {

    companion object {
        /**
         * Arguments are used so the values survive the fragment being recreated. applyLayoutParams
         * reads them back under the same keys.
         */
        fun newInstance(roomId: Long, liveType: Int): LiveCategoryDialog {
            return LiveCategoryDialog().also {
                val args = Bundle()
                args.putLong("room_id", roomId)
                args.putInt("live_type", liveType)
                it.arguments = args
            }
        }
    }

    private var viewModel: LiveCategoryViewModel? = null
    private lateinit var adapter: CategoryPagerAdapter
    private var roomId: Long = 0
    private var liveType = -1

    /**
     * The default does nothing. If setCallback is never called, tapping an area has no effect,
     * while back and the back icon still dismiss.
     */
    private var callback: (BaseLiveArea?) -> Unit = { }

    /**
     * The given callback is wrapped so that every call, with an area or with null, also dismisses
     * the dialog afterwards.
     */
    fun setCallback(callback: (BaseLiveArea?) -> Unit) {
        this.callback = {
            callback(it)
            dismissSafely()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.LiveStreaming_Dialog_Fullscreen)
        // The view model is scoped to the activity, so it outlives this dialog and can be shared
        // with the activity's other fragments. With no activity it stays null, and each
        // viewModel?. call below is skipped, so nothing loads.
        activity?.let { viewModel = ViewModelProviders.of(it)[LiveCategoryViewModel::class.java] }
        adapter = CategoryPagerAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = requireView().findViewById<ViewPager>(R.id.category_tag_pager)
        // This keeps up to three pages on each side of the current one alive, so swiping back does
        // not re-inflate them through instantiateItem.
        pager.offscreenPageLimit = 3
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            callback(null)
            dismissSafely()
        }
        // Back is consumed by returning true, so the dialog's default cancel handling does not run
        // in place of the callback. Other keys return false and pass through.
        dialog?.setOnKeyListener({ _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                callback(null)
                dismissSafely()
                true
            } else {
                false
            }
        })
        context?.let {
            val color = ThemeUtils.replaceColor(it, ContextCompat.getColor(it, R.color.theme_color_secondary))
            requireView().findViewById<PagerSlidingTabStrip>(R.id.category_tab).run {
                setIndicatorColor(color)
                setSelectedTextColor(color)
            }
        }
        applyLayoutParams()
    }

    override fun getLayoutRes(): Int {
        return R.layout.live_streaming_dialog_live_category
    }

    override fun bindView(view: View) {

    }

    override fun getCustomView(): View? {
        return null
    }

    override fun configureBuilder(initialBuilder: BaseDialogFragment.DialogBuilder): BaseDialogFragment.DialogBuilder {
        initialBuilder.setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        initialBuilder.setHeight(WindowManager.LayoutParams.MATCH_PARENT)
        return initialBuilder
    }

    private fun applyLayoutParams() {
        // Without arguments, roomId stays 0 and liveType stays -1. The categories then load for
        // room 0 and no page is preselected.
        if (arguments != null) {
            roomId = arguments!!.getLong("room_id")
            liveType = arguments!!.getInt("live_type")
        }
        activity?.let {
            // Night mode takes precedence: it only tints the frame background. The pink tint for
            // the back icon and both titles applies only when night mode is off and tinting is
            // enabled. Otherwise the layout's own colours stay.
            if (ThemeManager.isNightMode()) {
                requireView().findViewById<FrameLayout>(R.id.frameLayout)
                        .background.setColorFilter(ContextCompat.getColor(it, R.color.live_streaming_color_stroke_line), PorterDuff.Mode.SRC_ATOP)
            } else if (ThemeManager.isTintEnabled()) {
                requireView().findViewById<ImageView>(R.id.iv_back)
                        .setColorFilter(ContextCompat.getColor(it, R.color.theme_color_pink), PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.tv_start_title)
                        .setTextColor(ContextCompat.getColor(it, R.color.theme_color_pink))
                requireView().findViewById<TextView>(R.id.category_tip)
                        .setTextColor(ContextCompat.getColor(it, R.color.theme_color_pink))
            }
        }
        viewModel?.loadCategories(roomId)
        // Emissions of null are ignored. Each non-null list replaces the adapter's data and
        // reattaches the adapter, so the tab strip rebuilds its titles from getPageTitle.
        viewModel?.categories?.observe(this, Observer { liveParentAreaList ->
            if (liveParentAreaList != null) {
                //填充分区数据
                adapter.setParentAreas(liveParentAreaList)
                val pager = requireView().findViewById<ViewPager>(R.id.category_tag_pager)
                pager.adapter = adapter
                requireView().findViewById<PagerSlidingTabStrip>(R.id.category_tab).setViewPager(pager)
                //按直播类型选中对应的父分区
                when (liveType) {
                    // The loop does not stop at the first match, so the last page with the
                    // matching areaId wins. For example, liveType 2 selects the page whose areaId
                    // is 3, and if none matches the pager stays where it was.
                    1 -> liveParentAreaList.forEachIndexed { index, area ->
                        if (area.areaId == 1L) pager.currentItem = index
                    }
                    2 -> liveParentAreaList.forEachIndexed { index, area ->
                        if (area.areaId == 3L) pager.currentItem = index
                    }
                    3 -> liveParentAreaList.forEachIndexed { index, area ->
                        if (area.areaId == 5L) pager.currentItem = index
                    }
                    else -> {
                    }
                }
            }
        })
        // invisible, not gone, keeps the row's space in the layout. The empty-list tip therefore
        // appears without shifting the views below it.
        viewModel?.historyAreas?.observe(this, Observer { historyAreas ->
            if (!historyAreas.isNullOrEmpty()) {
                with(requireView().findViewById<LinearLayout>(R.id.recent_flow)) {
                    this.show()
                    requireView().findViewById<View>(R.id.tv_no_recent_tip).invisible()
                    // Earlier entries are cleared so a repeated emission rebuilds the row instead
                    // of appending duplicates.
                    removeAllViews()
                    historyAreas.forEachIndexed { index, historyArea ->
                        val item = LayoutInflater.from(this@LiveCategoryDialog.context).inflate(R.layout.layout_history_choose_v2, this, false)
                        addView(item)
                        // The marker is shown only for active areas. INVISIBLE keeps every entry
                        // the same width.
                        item.findViewById<View>(R.id.hot_tag).visibility = if (historyArea.isActive) View.VISIBLE else View.INVISIBLE
                        val textView = item.findViewById<TextView>(R.id.text_view)
                        val text = "${historyArea.parentName} · ${historyArea.areaName}"
                        if (ThemeManager.isNightMode()) {
                            activity?.let { textView.setTextColor(ContextCompat.getColor(it, R.color.pink)) }

                        }
                        textView.text = text
                        textView.tag = historyArea
                        // 8.5 dp is converted to pixels. The first entry gets it only on the
                        // right, the last only on the left, and middle entries on both sides. A
                        // single entry takes the index 0 branch.
                        val padding = 8.5F.dpToPx(this@LiveCategoryDialog.resources)
                        if (index == 0) {
                            textView.setPadding(0, 0, padding, 0)
                        } else if (index == historyAreas.size - 1) {
                            textView.setPadding(padding, 0, 0, 0)
                        } else {
                            textView.setPadding(padding, 0, padding, 0)
                        }
                        textView.setOnClickListener { callback(historyArea) }
                    }
                }
            } else {
                requireView().findViewById<View>(R.id.recent_flow).invisible()
                requireView().findViewById<View>(R.id.tv_no_recent_tip).show()
            }
        })
        viewModel?.state?.observe(this, Observer { viewState ->
            if (viewState == LiveCategoryViewModel.ViewState.Error) {
                requireView().findViewById<TintProgressBar>(R.id.progress_bar).gone()
            } else if (viewState == LiveCategoryViewModel.ViewState.Loading) {
                requireView().findViewById<TintProgressBar>(R.id.progress_bar).gone()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter is an inner class so its tags can reach the dialog's context and current
     * callback.
     */
    inner class CategoryPagerAdapter : PagerAdapter() {
        private val parentAreas = mutableListOf<ParentLiveArea>()

        /**
         * The list is replaced rather than merged, and notifyDataSetChanged makes the pager
         * recount pages.
         */
        fun setParentAreas(liveParentAreaList: List<ParentLiveArea>) {
            parentAreas.clear()
            parentAreas.addAll(liveParentAreaList)
            notifyDataSetChanged()
        }

        /**
         * Each page's key object is its root view, which is what instantiateItem returns and
         * destroyItem removes.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun getCount(): Int = parentAreas.size

        /**
         * The page is built fresh on each call: one tag per child area of the parent at this
         * position. Each tag carries its area as the view tag and reports it through the callback.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val itemView = inflater.inflate(R.layout.layout_area_page, container, false)
            val flowLayout = itemView.findViewById<FlowLayout>(R.id.flow_layout)
            val areas = parentAreas[position].areas
            for (area in areas) {
                val textView = inflater.inflate(R.layout.layout_category_tag_item, flowLayout, false) as TintTextView
                flowLayout.addView(textView)
                textView.text = area.areaName
                textView.tag = area
                textView.setOnClickListener {
                    callback(area)
                }
            }
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The tab title is the parent area's name, read by the tab strip after setViewPager.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return parentAreas[position].areaName
        }
    }

}
