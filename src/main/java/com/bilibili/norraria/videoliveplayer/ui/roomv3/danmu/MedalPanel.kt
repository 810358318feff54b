/*
 * Drives the medal picker under the danmu input. bindView must run first: it finds the views,
 * builds the MedalPagerAdapter and wires click handlers that call MedalPanelListener and send
 * reports through roomView's rootViewModel. setMedals, setMedalWorn and updateWearButton keep the
 * wear button's text and enabled state in step with the adapter. hideMedalPanel swaps the panel
 * for error tips that are inflated on first use. showJumpToRoom posts a task that stores
 * targetRoomId and switches the bottom bar to the jump row, whose click then uses that id;
 * resetToMedalInfo switches back and clears it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.LiveUserRoutes
import app.player.PackageAdapter
import app.player.R
import app.player.ThemeManager
import app.player.ThemeUtils
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomMedal
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager
import tv.danmaku.bili.widget.BannerIndicator

/**
 * The listener may be null, in which case each callback is skipped; roomId is only handed to the
 * adapter.
 */
class MedalPanel(initialRoomView: LiveRoomDialogFragment?, private val roomId: Long, private val listener: MedalPanelListener?) {

    private var cancelText: TextView? = null

    companion object {
        /**
         * The adapter gets both values, and setMedals shows the indicator only for more than
         * pageNo * indicatorNo = 6 medals.
         */
        private const val pageNo = 2
        private const val indicatorNo = 3
    }
    // views
    private lateinit var mViewPager: WrapHeightViewPager
    private lateinit var mIndicator: BannerIndicator
    private lateinit var mAdapter: MedalPagerAdapter
    private lateinit var mDividerLine: View	//间隔线

    private var medalInfoBottom: LinearLayout? = null	//底部：粉丝勋章, 我的勋章
    private var medalRoomBottom: LinearLayout? = null  //底部：跳转直播间

    private var medalPanel: LinearLayout? = null        //勋章面板
    private var errorTipsView: View? = null			//错误提示
    private lateinit var mErrorTipsStub: ViewStub			//错误提示stub
    private var errorTipsHelper: PackageAdapter? = null	//错误提示助手类

    private var upNameText: TextView? = null				//up主名
    private var upRoomView: TextView? = null				//up主房间
    /**
     * Stays 0 until ShowRunnable runs; resetToMedalInfo sets it back to 0.
     */
    private var targetRoomId: Long = 0   //目标房间id
    private var isFullScreen = false

    /**
     * Only releaseRoomView clears this, and every report null-checks it, so reports stop once it
     * is released.
     */
    var roomView: LiveRoomDialogFragment? = initialRoomView
        private set

    /**
     * Must be called before setMedals, hideMedalPanel, setMedalWorn, updateWearButton or
     * getSelectedMedal, because they read lateinit fields assigned here.
     */
    internal fun bindView(parent: View, mode: PlayerScreenMode) {
        val context = parent.context

        // isFullScreen is the opposite of vertical thumb mode and picks colors here, in
        // updateColors and for cancelText.
        isFullScreen = !LiveEventReporter.isVerticalThumb(mode)
        mAdapter = MedalPagerAdapter(pageNo, indicatorNo, mode, roomId, listener)

        mViewPager = parent.findViewById<View>(R.id.view_pager) as WrapHeightViewPager
        mViewPager.adapter = mAdapter

        mIndicator = parent.findViewById<View>(R.id.indicator) as BannerIndicator
        mIndicator.setViewPager(mViewPager)

        mDividerLine = parent.findViewById(R.id.divider_line)

        mErrorTipsStub = parent.findViewById<View>(R.id.error_tips_layout_stub) as ViewStub

        medalInfoBottom = parent.findViewById<View>(R.id.medal_info_bottom) as LinearLayout?
        medalRoomBottom = parent.findViewById<View>(R.id.medal_room_bottom) as LinearLayout?
        errorTipsHelper = PackageAdapter(parent.context, mErrorTipsStub)

        upNameText = parent.findViewById(R.id.up_name)
        // Enabled only in vertical thumb mode, so it is the inverse of isFullScreen.
        upNameText?.isEnabled = LiveEventReporter.isVerticalThumb(mode)

        medalPanel = parent.findViewById<View>(R.id.medal_panel) as LinearLayout?
        // 跳转直播间
        upRoomView = (parent.findViewById<View>(R.id.to_up_room) as TextView).apply {
            setOnClickListener {
                // Sends targetRoomId, which is still 0 unless the ShowRunnable from showJumpToRoom
                // has run; the anchor uid is always 0 here.
                listener?.onJumpToRoom(targetRoomId, 0)
                listener?.onMedalAction()

                // 上报
                roomView?.rootViewModel?.let { viewModel ->
                    LiveEventReporter.reportCommonEvent("room_medaljump_click", viewModel.buildReporterMap(getRoomIdParams(), getScreenStatusParams()))
                }
            }
        }

        // Runs after mDividerLine, mIndicator and upRoomView are assigned, since updateColors
        // reads all three.
        updateColors(mode)

        // 粉丝勋章
        parent.findViewById<TextView>(R.id.fans_medal).setOnClickListener { _ ->
            LiveRoomRoutes.openUriInApp(context, "https://live.example/p/html/live-app-fansmedal/index.html")

            // The report is skipped when roomView was released or has no view model; the page
            // opens anyway.
            roomView?.rootViewModel?.let {
                LiveEventReporter.reportCommonEvent("room_medalinfo_click", it.buildReporterMap(getScreenStatusParams()))
            }
        }
        // 我的勋章
        parent.findViewById<TextView>(R.id.my_medal).setOnClickListener { _ ->
            LiveUserRoutes.openMedalCenter(roomView?.context)
            listener?.onMedalAction()

            roomView?.rootViewModel?.let {
                LiveEventReporter.reportCommonEvent("room_medalmine_click", it.buildReporterMap(getRoomIdParams(), getScreenStatusParams()))
            }
        }

        // 佩戴
        cancelText = parent.findViewById<View>(R.id.medal_cancel) as TextView?
        cancelText?.isSelected = isFullScreen
        cancelText?.setOnClickListener { listener?.onCancelWear() }

        // 根据屏幕方向区分分隔线颜色
        val medalPanelLine = parent.findViewById<View>(R.id.medal_panel_lines)
        // Full screen uses a fixed color; other modes resolve a day/night color through
        // ThemeUtils.
        if (isFullScreen) {
            medalPanelLine.setBackgroundColor(ContextCompat.getColor(context, R.color.live_medal_line_full_screen))
        } else {
            medalPanelLine.setBackgroundColor(ThemeUtils.getColor(context, R.color.daynight_medal_line))
        }
    }

    /**
     * Only full screen recolors the divider; otherwise night mode gives light indicator colors and
     * day mode dark ones.
     */
    private fun updateColors(screenMode: PlayerScreenMode) {
        if (isFullScreen) {
            mDividerLine.setBackgroundColor(getColorRes(R.color.live_room_medal_panel_divider))
            mIndicator.setFillColor(getColorRes(R.color.white_alpha20))
            mIndicator.setIndicatorColorId(R.color.white_alpha90)
        } else if (ThemeManager.isNightMode()) {
            mIndicator.setFillColor(getColorRes(R.color.white_alpha20))
            mIndicator.setIndicatorColorId(R.color.white_alpha50)
        } else {
            mIndicator.setFillColor(getColorRes(R.color.black_alpha10))
            mIndicator.setIndicatorColorId(R.color.black_alpha40)
        }

        upRoomView?.let {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // uses of the same resource.
            val arrow = ContextCompat.getDrawable(it.context, R.drawable.ic_live_arrow_right_pink)?.mutate()?.let { d -> DrawableCompat.wrap(d) }
            arrow?.let { drawble ->
                DrawableCompat.setTint(drawble, ThemeUtils.getColor(it.context, R.color.theme_color_secondary))
                // setCompoundDrawables draws with the drawable's own bounds, so without them the
                // arrow would have zero size.
                drawble.setBounds(0, 0, drawble.intrinsicWidth, drawble.intrinsicHeight)
            }
            it.setCompoundDrawables(null, null, arrow, null)
        }
    }

    /**
     * Expects a non-empty list, because the first element is read to set the wear button.
     */
    internal fun setMedals(medalList: List<NorraRiaRoomMedal>) {
        medalPanel?.visibility = View.VISIBLE
        errorTipsView?.visibility = View.GONE

        // For example, 7 medals show the indicator, while 6 or fewer hide it.
        if (medalList.size > pageNo * indicatorNo) {
            mIndicator.visibility = View.VISIBLE
        } else {
            mIndicator.visibility = View.GONE
        }

        //初始化勋章是否有戴上
        if (medalList[0].isWeared == 1) {
            cancelText?.isEnabled = true
            cancelText?.setText(R.string.cancel_wear_medal)
        } else {
            cancelText?.isEnabled = false
            cancelText?.setText(R.string.select_wear)
        }

        mAdapter.setMedals(medalList)
        // Called after the adapter gets the new list, so the indicator uses the updated page
        // count.
        mIndicator.setRealSize(mAdapter.count)
    }

    internal fun hideMedalPanel() {
        medalPanel?.visibility = View.GONE
        showErrorTips()
    }

    /**
     * A false isWear leaves the button unchanged and only updates the adapter.
     */
    internal fun setMedalWorn(medalIndex: Int, isWear: Boolean) {
        if (isWear) {
            cancelText?.let {
                it.isEnabled = true
                it.setText(R.string.cancel_wear_medal)
            }
        }

        mAdapter.updateWearing(medalIndex, isWear)
    }

    /**
     * When isWear is true the button is disabled and shows the select-wear text; in both cases the
     * flag goes to the adapter's clearWearing.
     */
    internal fun updateWearButton(isWear: Boolean) {
        if (isWear) {
            cancelText?.let {
                it.isEnabled = false
                it.setText(R.string.select_wear)
            }
        }
        mAdapter.clearWearing(isWear)
    }

    internal fun getSelectedMedal() = mAdapter.wearingMedal

    /**
     * 显示跳转直播间
     */
    internal fun showJumpToRoom(medal: NorraRiaRoomMedal) {
        // Posting defers the switch to the UI thread's queue; if medalRoomBottom is null nothing
        // is posted, and targetRoomId keeps its old value.
        medalRoomBottom?.post(ShowRunnable(medal, this))
    }

    fun resetToMedalInfo() {
        targetRoomId = 0

        medalInfoBottom?.visibility = View.VISIBLE
        medalRoomBottom?.visibility = View.GONE
        //目标房间名称
        upNameText?.text = ""
    }

    /**
     * A nested, not inner, class, so it keeps an explicit panel reference to write the panel's
     * private fields.
     */
    private class ShowRunnable(val medal: NorraRiaRoomMedal, val panel: MedalPanel) : Runnable {
        override fun run() {
            panel.targetRoomId = medal.targetRoomId
            //我的勋章和粉丝勋章
            panel.medalInfoBottom?.visibility = View.GONE
            //跳转房间
            panel.medalRoomBottom?.visibility = View.VISIBLE
            //目标房间名称
            panel.upNameText?.text = NoticeTextUtils.truncateText(medal.targetName, 20)

            // 上报
            panel.roomView?.rootViewModel?.let { viewModel ->
                LiveEventReporter.reportCommonEvent("room_medaljump_show", viewModel.buildReporterMap(getRoomIdParams(), getScreenStatusParams()))
            }
        }
    }

    /**
     * The stub is inflated only once. After inflation a ViewStub leaves its parent, so the parent
     * check prevents a second inflate, which would throw.
     */
    private fun showErrorTips() {
        if (errorTipsView != null) {
            errorTipsView?.visibility = View.VISIBLE
        } else {
            if (mErrorTipsStub.parent != null) {
                errorTipsView = mErrorTipsStub.inflate()
                errorTipsView?.apply {
                    findViewById<ImageView>(R.id.error_image).setImageResource(R.drawable.img_tips_error_load_error)
                    findViewById<TextView>(R.id.error_text).setText(R.string.video_load_error_failed)
                    findViewById<Button>(R.id.error_action).apply {
                        setText(R.string.reload)
                        // Clears the background of error_layout, found from the root view.
                        rootView.findViewById<LinearLayout>(R.id.error_layout).setBackgroundDrawable(null)
                        // Retry is left to the host through onReload; the panel is not shown again
                        // here.
                        setOnClickListener { listener?.onReload() }
                    }
                }
            }
            errorTipsView?.visibility = View.VISIBLE
        }
    }

    data class LiveInputPanelMedalEvent(
            val medalId: Int,
            val medaWidth: Int,
            val actionResult: Boolean
    )

    fun releaseRoomView() {
        roomView = null
    }

    /**
     * The panel calls onJumpToRoom, onMedalAction, onCancelWear and onReload, and the same
     * listener is handed to MedalPagerAdapter.
     */
    interface MedalPanelListener {
        fun onJumpToRoom(roomId: Long, anchorUid: Int)
        fun onWearChanged(isWorn: Boolean, medal: NorraRiaRoomMedal)
        fun onCancelWear()
        fun onReload()
        fun onMedalAction()
        fun onMedalClick(position: Int, medalId: Int)
    }
}
