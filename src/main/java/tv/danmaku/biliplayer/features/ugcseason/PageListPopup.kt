/*
 * Shows the season's episode list in a PopupWindow over the player root: at the bottom in vertical
 * fullscreen, and on the right otherwise. The public show first builds or reuses the content view
 * through createContentView, then builds or reuses the window. Both caches are keyed on
 * screenMode, which is updated only at the end of the private show, so the content must be
 * prepared before the window step for a mode change to rebuild both. Episode data is read lazily
 * from the view model, and the caller's click listener is wrapped so that a tap also moves the
 * highlight.
 */
package tv.danmaku.biliplayer.features.ugcseason

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.player.DensityUtils8
import app.player.R
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class PageListPopup(private val playerAdapter: PlayerAdapter) {

    private var popupWindow: PopupWindow? = null
    private var contentView: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var pageListAdapter: PageListAdapter
    private var screenMode: PlayerScreenMode? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Fetched on first access and then kept for the life of this popup, so later changes to the
     * view model's season list are not picked up.
     */
    private val pageDatas: List<PlayerUgcVideo.VideoPart>? by lazy {
        fetchPageDatas()
    }

    /**
     * 显示弹窗列表
     *
     * @param screenMode 播放器显示模式
     * @param currentIndex 当前标题索引
     * @param listener 标题点击事件
     */
    fun show(screenMode: PlayerScreenMode, currentIndex: Int, listener: PageListAdapter.OnItemClickListener?) {
        // Without a context, nothing is built or shown.
        playerAdapter.context?.let {
            val view = createContentView(it, screenMode, currentIndex, listener)
            show(it, view, screenMode)
        }
    }


    fun setDismissListener(dismissListener: PopupWindow.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    fun dismiss() {
        dismissPopup()
    }

    private fun createContentView(context: Context, screenMode: PlayerScreenMode, currentIndex: Int, listener: PageListAdapter.OnItemClickListener?): View {
        // Rebuilt only on first use or after a screen mode change; otherwise the cached view is
        // reused and only the scroll and highlight below are updated.
        if (contentView == null || screenMode != this.screenMode) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            if (inflater is LayoutInflater) {
                contentView = inflater.inflate(R.layout.bili_app_player_options_pannel_pagelist, null) as LinearLayout
                //TextView列表标题
                contentView!!.findViewById<TextView>(R.id.title).setText(R.string.Player_page_list_selector_pannel_ugc_season_title)
            }
            recyclerView = RecyclerView(context)


            // This is 16dp in pixels: half becomes the list margin and a quarter the per-row
            // margin. For example, at density 2 the padding is 32px, the list margin 16px and the
            // row margin 8px.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
            val offsetX = padding / 2
            val offsetY = padding / 4

            //横竖屏不一样的布局
            val params: LinearLayout.LayoutParams = if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            } else {
                val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, context.resources.displayMetrics).toInt()
                LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            params.setMargins(offsetX, offsetX, offsetX, offsetX)
            params.gravity = Gravity.CENTER_HORIZONTAL

            //初始化List的Adapter
            pageListAdapter = PageListAdapter(context, pageDatas)
            // The caller is notified first, then the highlight moves to the tapped row.
            pageListAdapter.setItemClickListener(object : PageListAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    listener?.onItemClick(view, position)
                    pageListAdapter.setCurrentIndex(position)
                }
            })

            recyclerView?.apply {
                setLayoutParams(params)
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val lp = view.layoutParams as RecyclerView.LayoutParams
                        // Row spacing comes from margins written onto each child's layout params,
                        // leaving outRect as the superclass set it.
                        lp.setMargins(offsetY, offsetY, offsetY, offsetY)
                    }
                })
                adapter = pageListAdapter
            }

            contentView?.addView(recyclerView)
        }

        // 当前项上方留出两项
        val scrollToIndex = if (currentIndex > 2) currentIndex - 2 else currentIndex
        recyclerView?.scrollToPosition(scrollToIndex)
        pageListAdapter.setCurrentIndex(currentIndex)

        return contentView!!
    }

    /**
     * 底层，显示Popup
     * @param context 上下文
     * @param anchorView 弹窗的内容View
     * @param screenMode 播放器显示模式
     */
    private fun show(context: Context, anchorView: View, screenMode: PlayerScreenMode) {
        //创建新的或从缓存中读到PopupWindow
        if (popupWindow == null || screenMode != this.screenMode) {

            //横竖屏不一样的布局
            if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                // In vertical fullscreen the window is full width, has a fixed density-scaled
                // height and slides in from the bottom. Other modes get a window as wide as its
                // content and as tall as the parent.
                val height = DensityUtils8.scaleByDensity(context, 380f).toInt()
                popupWindow = PopupWindow(anchorView, ViewGroup.LayoutParams.MATCH_PARENT, height)
                popupWindow!!.animationStyle = R.style.BPlayer_Animation_SidePannel_Bottom
            } else {
                popupWindow = PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        contentView?.requestFocus()

        popupWindow?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            // Window dismissals, including outside touches, go through dismissPopup, so the
            // listener from setDismissListener is notified.
            setOnDismissListener { dismissPopup() }
            isFocusable = true
            // Inside apply, this sets the window's own content view, so a cached window shows the
            // view just returned by createContentView.
            contentView = anchorView
        }

        //如果是竖屏全屏，在底部显示，否则在右侧显示
        if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            popupWindow?.showAtLocation(playerAdapter.rootView, Gravity.BOTTOM, 0, 0)
        } else {
            popupWindow?.showAtLocation(playerAdapter.rootView, Gravity.RIGHT, 0, 0)
        }
        // Recorded only after showing, so the next call compares against the mode last shown.
        this.screenMode = screenMode

    }

    /**
     * 获取页面pageList数据
     *
     * @return pageList数据
     */
    private fun fetchPageDatas(): List<PlayerUgcVideo.VideoPart>? {
        // A null result leaves the adapter with zero rows.
        return PlayerUgcVideoViewModel.getSeasonEpisodes(playerAdapter.activity)
    }

    /**
     * 关闭弹窗
     */
    private fun dismissPopup() {
        popupWindow?.dismiss()
        dismissListener?.onDismiss()
    }
}
