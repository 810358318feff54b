/*
 * Shows a full-width bottom popup that fetches the user's titles, keeps only some of them and
 * lists them in a two-column grid so one can be picked. The constructor inflates the layout, wires
 * the grid and adapter, stores the count and loading views, then starts the request. The callback
 * refills the shared titles list and either hands it to the adapter with a count or switches the
 * loading view to its empty state. A picked title is passed to the select listener and the popup
 * closes. A failed request shows a toast for known error types and closes the popup.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.player.ResourceIds6
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.MultiTypeAdapter
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCenterTitleData
import app.player.ScreenUtils
import com.bilibili.okretro.ApiCallback
import retrofit2.HttpException
import tv.danmaku.bili.widget.LoadingImageView
import java.io.IOException

/**
 * The constructor sets the current titleId, which is used to put the title now worn first in the
 * list.
 */
class TitleFactoryWindow(val context: Context?, private val titleId: String) : PopupWindow(context), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private val adapter = MultiTypeAdapter<LiveCenterItem>()
    /**
     * Titles left after filtering, in display order. Cleared on every successful response before
     * refilling.
     */
    private val titles = ArrayList<LiveCenterItem>()
    private var titleCountView: TextView? = null
    private var selectListener: OnTitleSelectListener? = null
    private var loadingView:LoadingImageView?=null

    init {

        // Views are looked up and stored before loadTitles runs, so the callback can fill them.
        val v = LayoutInflater.from(context).inflate(ResourceIds6.Layout2.bili_title_factory_window_title_selector, null)
        initViews(v)
        titleCountView = v.findViewById(ResourceIds6.Id.sum)
        loadingView = v.findViewById(ResourceIds6.Id.loading_view)
        contentView = v
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = ResourceIds6.Style.LiveAnimBottom
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadTitles()

    }

    private fun initViews(v: View) {
        adapter.registerFactories()
        recyclerView = v.findViewById(ResourceIds6.Id.recycler)
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        // initViews needs a non-null context, or it throws here. At 6 dp, a screen at three times
        // density gives 18 px.
        val space = ScreenUtils.dpToPx(context!!, 6f)
        recyclerView?.addItemDecoration(SpacingDecoration(space))
        recyclerView?.adapter = adapter
    }

    fun showEmptyState(){
        // The view is only made visible if it is not already shown. The image and tips text are
        // replaced either way.
        if (loadingView?.isShown != true){
            loadingView?.visibility = View.VISIBLE
        }
        loadingView?.setImageResource(ResourceIds6.DrawableId.ic_empty_cute_girl_box)
        loadingView?.setTipsText(ResourceIds6.LiveStringIds.live_center_title_factory_none_title_can_select)
    }

    fun setWindowAlpha(alpha: Float) {
        // The context must be an Activity, or the cast throws. Writing the attributes back is what
        // makes the window apply the new alpha.
        val lp = (context as Activity).window.attributes
        lp.alpha = alpha
        (context as Activity).window.attributes = lp
    }

    override fun onClick(v: View) {
        dismiss()
    }

    private fun onMyTitleCallBack(title: NorraRiaCenterTitleData.NorraRiaTitleBase, type: Int) {
        // Only type 0 acts. It reports the title and closes. Any other type is ignored.
        when (type) {
            0 -> {
                selectListener?.onTitleSelected(title.title)
                dismiss()
            }
        }
    }

    private fun loadTitles() {
        LiveApiClient.getInstance().getUserTitleList(object : ApiCallback<NorraRiaCenterTitleData>() {

            override fun onDataSuccess(data: NorraRiaCenterTitleData?) {
                data?.also {
                    titles.clear()
                    if (it.list.isEmpty()){
                        // The list was just cleared, so this always shows a count of 0.
                        titleCountView?.text =
                            context?.getString(ResourceIds6.LiveStringIds.live_center_title_factory_title_num, titles.size.toString())
                        showEmptyState()
                    }else{
                        filterTitles(it.list)
                        // Every entry may be dropped by the filter, so emptiness is checked again.
                        if (titles.isEmpty()){
                            showEmptyState()
                        }else{
                            adapter.setItems(titles)
                            titleCountView?.text =
                                context?.getString(ResourceIds6.LiveStringIds.live_center_title_factory_title_num, titles.size.toString())
                        }
                    }
                }
            }

            override fun onError(t: Throwable) {
                if (t is BiliApiException) {
                    ToastHelper.showShort(BiliContext.getApplication(), t.message)
                } else if (t is HttpException) {
                    ToastHelper.showShort(BiliContext.getApplication(), ResourceIds6.LiveStringIds.network_unavailable)
                } else if (t is IOException) {
                    ToastHelper.showShort(BiliContext.getApplication(), ResourceIds6.LiveStringIds.no_network)
                }
                dismiss()
            }

            override fun isCancel(): Boolean {
                // The request counts as cancelled whenever the popup is not showing.
                return !isShowing
            }

        })
    }

    /**
     * 筛选出自己过期以及未解锁的title，同时一定要带上穿戴上的title
     */
    private fun filterTitles(list: ArrayList<LiveTitleItem>) {
        for (item in list) {
            // Levels are read as ascending thresholds, and the last one is the cap. For levels [0,
            // 100, 500], a score of 300 is kept and 600 is dropped. Levels [0] or an empty list
            // are skipped.
            val levels = item.levels
            // 如果levels是空，或只有0的话，说明这个title是过期的。
            if (levels == null || levels.isEmpty() || levels.size == 1 && levels[0] == 0L) {
                continue
            }
            // 记录该title有效的最大level
            val endExclusive = levels[levels.count() - 1]
            if (item.score < endExclusive) {
                // 把现在戴上的title放到第一
                if (titleId == item.title) {
                    // Inserting at index 0 keeps the worn title first. If several entries match,
                    // the last one matched ends up first.
                    titles.add(0, item)
                } else {
                    titles.add(item)
                }
            }
        }
    }

    fun setSelectListener(selectListener: OnTitleSelectListener) {
        this.selectListener = selectListener
    }

    interface OnTitleSelectListener {
        fun onTitleSelected(title: String)
    }

    class SpacingDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each cell gets space on the left and right, twice space on top and nothing below.
            // With space 18 px, that is 18, 36, 18, 0.
            outRect.set(space, space * 2, space, 0)
        }
    }
}
