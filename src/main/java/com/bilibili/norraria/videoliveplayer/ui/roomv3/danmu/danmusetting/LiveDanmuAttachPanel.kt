/*
 * Runs the danmu settings panel: a horizontal mode list, a one-row color strip, an optional
 * multi-row color grid, a toggle that shows or hides the colors, and a tip bubble for locked
 * colors. show() must run first. It binds the views, builds the mode and color adapters from the
 * saved settings, measures the screen and restores the saved expanded state. setConfig() then
 * fills the adapters and, after layout, works out the grid's column and row counts and builds the
 * grid. Callbacks and clicks move between collapsed, strip and grid states through colorShown and
 * gridShown, and pass choices to PanelListener.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.danmusetting

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.DensityUtils2
import app.player.LiveLog
import app.player.R
import app.player.ThemeUtils

import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuColorV3
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuConfigV3
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuModeV3
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.norraria.videoliveplayer.ui.widget.BubbleLayout
import com.bilibili.magicasakura.widgets.TintImageView

import kotlin.math.max

import tv.danmaku.android.log.BLog

/**
 * All view fields are lateinit and are set only by show() with a non-null view, so setConfig(),
 * dismiss() or a click reaching this listener before that throws
 * UninitializedPropertyAccessException.
 */
class LiveDanmuAttachPanel(val listener: PanelListener) : View.OnClickListener, LogTagProvider {
    private lateinit var mModeRecyclerView: RecyclerView
    private lateinit var mColorRecyclerView: RecyclerView
    private lateinit var mGridColorRecyclerView: RecyclerView
    private lateinit var mModeAdapter: DanmuModeAdapter
    private lateinit var mColorAdapter: DanmuColorAdapter
    /**
     * Stays null unless updateGridColorsFor builds a grid (portrait and more than one row), which
     * is why every grid call uses a safe call.
     */
    private var gridColorAdapter: DanmuColorAdapter? = null
    private lateinit var mColorContainer: LinearLayout

    // 弹幕颜色开关
    private lateinit var mDanmuColorSwitcherToggle: ImageView

    // 弹幕颜色
    private lateinit var mIcDanmuColor: ImageView

    // 弹幕颜色展开/隐藏箭头
    private lateinit var mDanmuColorArrow: TintImageView

    // tip
    private lateinit var mBubbleView: BubbleLayout
    private lateinit var mBubbleText: TextView
    private lateinit var mBubbleArrow: ImageView
    private lateinit var mLine1: View
    private lateinit var mLine2: View

    private lateinit var mParent: View
    private lateinit var mScreenMode: PlayerScreenMode
    // 颜色面板水平展开
    private var colorShown = false
    /**
     * These three stay 0 until the runnable posted by setConfig measures the container;
     * expandRowCount is then between 1 and 3.
     */
    private var recyclerWidth = 0
    private var expandColumnCount = 0
    private var expandRowCount = 0
    /**
     * True while the multi-row grid replaces the one-row strip; showGridColors and
     * showColorListOnly are the only writers.
     */
    private var gridShown = false
    /**
     * Color whose bubble is on screen; hideBubble clears it, and a bubble click reads its jumpUrl.
     */
    private var lockBubbleColor: NorraRiaDanmuColorV3? = null
    /**
     * Usable screen size from initScreenMetrics; used to keep the bubble on screen and to park the
     * hidden bubble off screen.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Saved color read once in setupRecyclers; it seeds the selection of both the strip adapter
     * and any grid adapter built later.
     */
    private var checkedColorValue = 0
    /**
     * Width of one color cell in pixels (32dp); it sets the grid column count and centers the
     * bubble arrow over an item.
     */
    private var itemWidth = 0
    private lateinit var mContext: Context
    // 是否半屏展示
    private var halfScreen = true

    override val logTag: String get() {
        return "LiveInputPanelDanmuAttachV3"
    }

    /**
     * One callback is shared by the strip and grid adapters, so a pick in either one updates the
     * grid selection, the listener and the color icon in the same way.
     */
    private val colorCallback: DanmuColorAdapter.ColorCallback by lazy {
        object : DanmuColorAdapter.ColorCallback {
            override fun onColorSelected(color: NorraRiaDanmuColorV3, checked: Boolean) {
                hideBubble()
                // Keeps the grid's checked mark in step with a pick made in the strip; nothing
                // happens here when no grid exists.
                gridColorAdapter?.selectedColor = color.colorValue
                val deltaColor = mColorAdapter.selectedColor - color.colorValue
                val newColor = color.colorValue
                listener.onColorSelected(newColor, checked)
                applyColorIcon(color)
            }

            /**
             * The adapter reports a locked color with the item's on-screen position, which
             * showBubbleAt uses to place the tip above it.
             */
            override fun onColorLocked(color: NorraRiaDanmuColorV3, location: IntArray) {
                showBubbleAt(color, location)
            }

            /**
             * Collapses the grid back to the one-row strip.
             */
            override fun onNarrowClicked() {
                showColorListOnly()
            }

            override fun onEmptyClicked() {
                hideBubble()
            }
        }
    }

    /**
     * Mode events go straight to the listener; for a locked mode the tip text is handed to the
     * host instead of this panel's bubble.
     */
    private val modeCallback: DanmuModeAdapter.ModeCallback by lazy {
        object : DanmuModeAdapter.ModeCallback {
            override fun onModeChanged(mode: Int) {
                hideBubble()
                listener.onModeSelected(mode)
            }

            override fun onLockedModeClicked(mode: NorraRiaDanmuModeV3?) {
                hideBubble()
                // A null mode gives an empty tip.
                val bubbleText = mode?.msg ?: ""
                listener.onModeTipChanged(bubbleText)
            }
        }
    }
    /**
     * Returns false so the RecyclerView still scrolls and delivers item clicks. On ACTION_UP it
     * also clicks the panel root, and onClick then hides the bubble.
     */
    private val colorRecyclerTouchListener = View.OnTouchListener{ v, e ->
        if (e != null && e.getAction() == MotionEvent.ACTION_UP) {
            // 抬起时交给根view处理点击
            mParent.performClick()
        }

        false
    }
    /**
     * Kept as one instance so hideBubble can cancel a pending 3-second auto-hide with
     * removeCallbacks.
     */
    private val hideBubbleRunnable = java.lang.Runnable { hideBubble() }

    /**
     * 绑定面板view并初始化各控件状态
     *
     * @param view 面板所在的view
     */
    fun show(view: View?, screenMode: PlayerScreenMode) {
        // With a null view nothing is bound, and the lateinit fields stay unset.
        if (view != null) {
            mContext = view.getContext()
            this.mScreenMode = screenMode
            halfScreen = LiveEventReporter.isVerticalThumb(screenMode)
            // Order matters: views must be found before the adapters and listeners are attached,
            // and mScreenMode must be set before initScreenMetrics reads it.
            findViews(view)
            setupRecyclers()
            initViewState()
            initScreenMetrics()
            itemWidth = DensityUtils2.dp2px(view.getContext(), 32f)
            val preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext)
            val application: Application? = BiliContext.application()
            // Defaults to expanded when nothing is stored. Only the flag is restored here; the
            // container is first expanded by setConfig.
            colorShown = preferences.getBoolean(
                application?.getString(R.string.pref_key_live_danmu_color_state), true)
            // Only the toggle icon reflects the restored state at this point.
            updateSwitcherIcon()
        }
    }

    private fun findViews(view: View) {
        // 弹幕发送面板 根view
        mParent = view.findViewById(R.id.danmu_setting_panel)
        // 弹幕模式列表
        mModeRecyclerView = view.findViewById(R.id.recycler_view_mode)
        // 弹幕颜色列表
        mColorRecyclerView = view.findViewById(R.id.recycler_view_danmu_color)
        // 颜色显示列表
        mGridColorRecyclerView = view.findViewById(R.id.grid_recycler_view_danmu_color)
        // 颜色显示列表container
        mColorContainer = view.findViewById(R.id.color_container)
        // 弹幕颜色显示
        mIcDanmuColor = view.findViewById(R.id.ic_danmu_color)
        // 弹幕色板开关
        mDanmuColorSwitcherToggle = view.findViewById(R.id.ic_close_open_danmu_color)
        // 弹幕颜色切换箭头
        mDanmuColorArrow = view.findViewById(R.id.up_down_arrow)
        // 锁定颜色提示
        mBubbleView = view.findViewById(R.id.bubble_layout)
        // Bubble text and the jump arrow shown next to it.
        mBubbleText = view.findViewById(R.id.bubble_text)
        mBubbleArrow = view.findViewById(R.id.bubble_arrow)
        mLine1 = view.findViewById(R.id.line1)
        mLine2 = view.findViewById(R.id.line2)
    }

    private fun setupRecyclers() {
        // Both lists scroll sideways; their first selections come from the saved danmu mode and
        // color.
        mModeRecyclerView.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))
        val defaultModeValue = LiveSettingsUtils.getDanmuMode(mContext)
        mModeAdapter = DanmuModeAdapter(modeCallback, defaultModeValue, halfScreen)
        mModeRecyclerView.setAdapter(mModeAdapter)
        mColorRecyclerView.setLayoutManager(
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))
        checkedColorValue = LiveSettingsUtils.getDanmuColor(mContext)
        mColorAdapter = DanmuColorAdapter(colorCallback, checkedColorValue, halfScreen)
        mColorRecyclerView.setAdapter(mColorAdapter)
    }

    private fun initViewState() {
        // view click listener
        mDanmuColorSwitcherToggle.setOnClickListener(this)
        // One click handler serves all five views; onClick tells them apart by identity.
        mBubbleView.setOnClickListener(this)
        mDanmuColorArrow.setOnClickListener(this)
        mParent.setOnClickListener(this)
        mColorContainer.setOnClickListener(this)
        // A touch listener is used here instead of a click listener so the RecyclerView keeps its
        // own touch handling.
        mColorRecyclerView.setOnTouchListener(colorRecyclerTouchListener)
        // 箭头颜色盘是否显示
        mDanmuColorArrow.setVisibility(View.GONE)
        // 横向颜色盘
        mColorRecyclerView.setVisibility(View.GONE)
        // 竖向颜色盘
        mGridColorRecyclerView.setVisibility(View.GONE)
        // bubble
        mBubbleView.setVisibility(View.GONE)
        // The separator lines appear only in half-screen mode.
        if (halfScreen) {
            mLine1.setVisibility(View.VISIBLE)
            mLine2.setVisibility(View.VISIBLE)
        } else {
            mLine1.setVisibility(View.GONE)
            mLine2.setVisibility(View.GONE)
        }
    }

    /**
     * Example: portrait 1080x1920 with a 72px status bar and 12dp = 36px gives screenWidth 1044
     * and screenHeight 1848. In landscape the status bar height comes off the width instead.
     */
    private fun initScreenMetrics() {
        // init screen metrics
        screenWidth = DensityUtils2.getScreenWidth(mContext)
        screenHeight = DensityUtils2.getScreenHeight(mContext)
        val topPadding = DensityUtils2.getStatusBarHeight(mContext)
        if (LiveEventReporter.isLandscape(mScreenMode)) {
            screenWidth -= topPadding
        } else {
            screenHeight -= topPadding
        }
        screenWidth -= DensityUtils2.dp2px(mContext, 12f)
    }

    /**
     * Needs show() first. Colors and modes are updated independently, and either list may be null.
     */
    fun setConfig(config: NorraRiaDanmuConfigV3) {
        val colorList = config.color
        if (colorList != null) {
            // update横向颜色盘
            mColorAdapter.setItems(colorList)
            // Each color matching the saved value sets the icon, so the last match wins; with no
            // match the icon keeps its current state.
            for (color in colorList) {
                if (color.isChecked(checkedColorValue)) {
                    applyColorIcon(color)
                }
            }
            if (colorShown) {
                expandColorPanel()
            }
            // calculate span size and update竖向颜色盘
            mColorContainer.post(Runnable {
                recyclerWidth = mColorContainer.getWidth()
                // 计算展开项目的数量
                expandColumnCount = recyclerWidth / itemWidth
                // 根据并列数目计算实际的行数
                expandRowCount = (if (colorList.size == expandColumnCount ||
                    expandColumnCount == 0)
                    1
                else
                    colorList.size / expandColumnCount + 1)
                // At most 3 rows are shown, so colors beyond that many cells are not placed in the
                // grid.
                expandRowCount = Math.min(3, expandRowCount)
                val TAG = logTag
                val LOG_FMT =
                    "mExpandColumnCount: " + expandColumnCount + ", mExpandRowCount: " +
                            expandRowCount
                // Forced logging writes at debug level; otherwise it writes at info level only
                // when levels 4 and 3 are both enabled.
                if (LiveLog.isForceLog()) {
                    var LOG_MSG: String?
                    try {
                        LOG_MSG = LOG_FMT
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        LOG_MSG = null
                    }
                    BLog.d(TAG, if (LOG_MSG != null) LOG_MSG else "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    var LOG_MSG: String?
                    try {
                        LOG_MSG = LOG_FMT
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        LOG_MSG = null
                    }
                    BLog.i(TAG, if (LOG_MSG != null) LOG_MSG else "")
                }
                // 刷新arrow
                updateArrowVisibilityState()
                // 更新九宫格颜色盘
                updateGridColorsFor(config.color)
            })
        }
        // Modes are applied at once and do not wait for the posted layout work.
        val modeList = config.mode
        if (modeList != null) {
            mModeAdapter.setModes(modeList)
        }
    }

    /**
     * A grid is built only in portrait with more than one row. Its width is columns × itemWidth,
     * so the cells fill it exactly. Each call creates a new grid adapter.
     */
    private fun updateGridColorsFor(colorList: List<NorraRiaDanmuColorV3>?) {
        if (!LiveEventReporter.isLandscape(mScreenMode) && expandRowCount > 1 && colorList != null) {
            val recyclerLp = mGridColorRecyclerView.getLayoutParams()
            recyclerLp.width = expandColumnCount * itemWidth
            mGridColorRecyclerView.setLayoutParams(recyclerLp)
            // The new adapter's selection comes from checkedColorValue, not from the strip's
            // current selection.
            gridColorAdapter = DanmuColorAdapter(colorCallback, checkedColorValue, halfScreen)
            mGridColorRecyclerView.setLayoutManager(
                GridLayoutManager(mContext, expandColumnCount))
            mGridColorRecyclerView.setAdapter(gridColorAdapter)
            fillGridItems(colorList)
        }
    }

    /**
     * Fills cells row by row from the last row up, so the highest-numbered colors appear at the
     * top. The top-right cell always holds a separator, and cells past the end of the list get
     * placeholders. Example with 3 columns, 2 rows and 4 colors: [c3, placeholder, separator, c0,
     * c1, c2].
     */
    private fun fillGridItems(colorList: List<NorraRiaDanmuColorV3>) {
        val gridItems: MutableList<Any> = ArrayList()
        // 行倒序填充，超出颜色数量的格子用占位项补齐
        for (row in (expandRowCount - 1) downTo 0) {
            for (col in 0 until expandColumnCount) {
                // The separator takes the slot whose index would be row * columns + col, so no
                // color is placed at that index.
                if (row == expandRowCount - 1 && col == expandColumnCount - 1) {
                    val separator: DanmuColorAdapter.SeparatorItem =
                        DanmuColorAdapter.SeparatorItem()
                    gridItems.add(separator)
                    continue
                }
                val index = row * expandColumnCount + col
                if (index >= colorList.size) {
                    gridItems.add(DanmuColorAdapter.PlaceholderItem())
                } else {
                    gridItems.add(colorList[index])
                }
            }
        }
        gridColorAdapter?.setItems(gridItems)
    }

    override fun onClick(v: View?) {
        // The toggle flips between collapsed and expanded, then saves the new state.
        if (v === mDanmuColorSwitcherToggle) {
            // collapse or expand barrage color pool
            if (colorShown) {
                collapseColorPanel()
            } else {
                expandColorPanel()
            }
            val preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext)
            preferences.edit()
                .putBoolean(
                    mContext.getString(R.string.pref_key_live_danmu_color_state),
                    colorShown)
                .apply()
        } else if (v === mBubbleView) {
            val LOG_FMT = "clicked bubble view"
            if (LiveLog.isForceLog()) {
                var LOG_MSG: String?
                try {
                    LOG_MSG = LOG_FMT
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    LOG_MSG = null
                }
                BLog.d(logTag, if (LOG_MSG != null) LOG_MSG else "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                var LOG_MSG: String?
                try {
                    LOG_MSG = LOG_FMT
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    LOG_MSG = null
                }
                BLog.i(logTag, if (LOG_MSG != null) LOG_MSG else "")
            }
            // An empty or missing jump URL opens nothing; the bubble is hidden either way.
            val jumpUrl = if (lockBubbleColor == null) null else lockBubbleColor!!.jumpUrl
            if (jumpUrl != null && jumpUrl.length > 0) {
                listener.onJumpUrlClicked(jumpUrl)
            }
            hideBubble()
        } else if (v === mDanmuColorArrow) {
            // The arrow opens the multi-row grid.
            showGridColors()
        } else if (v === mParent || v === mColorContainer) {
            hideBubble()
        }
    }

    /**
     * The color named "white" uses a fixed drawable; every other color tints a template drawable
     * with its color value.
     */
    private fun applyColorIcon(color: NorraRiaDanmuColorV3) {
        if (TextUtils.equals(color.colorName, "white")) {
            mIcDanmuColor.setBackgroundResource(R.drawable.bili_live_ic_default_danmu_color)
        } else {
            mIcDanmuColor.setBackgroundDrawable(
                ThemeUtils.tintDrawableWithColor(mIcDanmuColor.getContext(),
                    R.drawable.bili_live_ic_tint_danmu_color, color.getColorIntValue()))
        }
    }

    /**
     * 正确地刷新[mDanmuColorArrow]的visibility
     *
     *  * 在展开单行颜色盘时，显示箭头
     *  * 在展开多行颜色盘时，隐藏箭头
     *  * 在收纳颜色盘时，隐藏箭头
     *
     */
    private fun updateArrowVisibilityState() {
        // 在展开单行颜色盘时，显示箭头
        if (!gridShown && colorShown && expandRowCount > 1 && !LiveEventReporter.isLandscape(mScreenMode)) {
            mDanmuColorArrow.setVisibility(View.VISIBLE)
        } else {
            mDanmuColorArrow.setVisibility(View.GONE)
        }
    }

    /**
     * 收纳颜色盘
     */
    private fun collapseColorPanel() {
        // The grid is switched back to the strip first, so the next expand shows the strip.
        // INVISIBLE keeps the container's space in the layout.
        hideBubble()
        colorShown = false
        if (gridShown) {
            showColorListOnly()
        }
        mColorContainer.setVisibility(View.INVISIBLE)
        updateSwitcherIcon()
    }

    /**
     * 展开颜色盘
     */
    private fun expandColorPanel() {
        // Each expand shows the strip scrolled back to its first color.
        colorShown = true
        mColorContainer.setVisibility(View.VISIBLE)
        updateSwitcherIcon()
        mColorRecyclerView.setVisibility(View.VISIBLE)
        mColorRecyclerView.scrollToPosition(0)
        updateArrowVisibilityState()
    }

    /**
     * 更新弹幕色盘开关状态
     */
    private fun updateSwitcherIcon() {
        // Four icons: close or open, each in half-screen and full-screen versions.
        val id: Int = if (colorShown) {
            if (halfScreen) R.drawable.bili_live_ic_close_color_half else R.drawable.bili_live_ic_close_color_full
        } else {
            if (halfScreen) R.drawable.bili_live_ic_open_color_half else R.drawable.bili_live_ic_open_color_full
        }
        mDanmuColorSwitcherToggle.setBackgroundResource(id)
    }

    /**
     * 展开九宫格颜色盘
     */
    private fun showGridColors() {
        hideBubble()
        gridShown = true
        // gridShown has just been set, so the listener receives the row count and the host can
        // resize for the taller grid.
        listener.onColorCountChanged(if (gridShown) expandRowCount else 1)
        updateArrowVisibilityState()
        mColorRecyclerView.setVisibility(View.GONE)
        mGridColorRecyclerView.setVisibility(View.VISIBLE)
        // Redraws the grid so it shows any selection made in the strip.
        gridColorAdapter?.notifyDataSetChanged()
    }

    /**
     * 展开单行颜色盘,同时收纳九宫格颜色盘
     */
    private fun showColorListOnly() {
        hideBubble()
        gridShown = false
        // The listener receives 1, because only one row of colors is visible again.
        listener.onColorCountChanged(if (gridShown) expandRowCount else 1)
        updateArrowVisibilityState()
        mGridColorRecyclerView.setVisibility(View.GONE)
        mColorRecyclerView.setVisibility(View.VISIBLE)
        mColorAdapter.notifyDataSetChanged()
        mColorRecyclerView.scrollToPosition(0)
    }

    /**
     * 在颜色项上方显示该颜色的提示气泡
     * @param bubbleColor [NorraRiaDanmuColorV3]color info
     * @param locationOnScreen view position
     */
    private fun showBubbleAt(bubbleColor: NorraRiaDanmuColorV3, locationOnScreen: IntArray) {
        // Hiding first cancels any earlier auto-hide timer and resets the bubble before the new
        // color is stored.
        hideBubble()
        lockBubbleColor = bubbleColor
        mBubbleText.setText(bubbleColor.message)
        // The arrow appears only when a click on the bubble has a URL to open.
        if (bubbleColor.jumpUrl.length > 0) {
            mBubbleArrow.setVisibility(View.VISIBLE)
        } else {
            mBubbleArrow.setVisibility(View.GONE)
        }
        val realLeft = locationOnScreen[0]
        val realTop = locationOnScreen[1]
        // initViewState leaves the bubble GONE, and the earlier hideBubble call makes it
        // INVISIBLE. That lets it be laid out, so this posted block can read its measured size.
        mBubbleView.post(Runnable {
            val w = mBubbleView.getWidth()
            val h = mBubbleView.getHeight()
            // The bubble is pushed left when it would pass the right edge. Example: screenWidth
            // 1044, item left 900, bubble width 300 gives x 744. With a 96px item and 24px arrow
            // the arrow offset is 156 + 36 = 192, so the arrow still points at the item.
            if (w > screenWidth - realLeft) {
                mBubbleView.setX((screenWidth - w).toFloat())
                // Placed one bubble height above the item plus 5px, but never above the top of the
                // screen.
                mBubbleView.setY(max(0, realTop - h).toFloat() + 5)
                mBubbleView.setArrowOffset(w + realLeft - screenWidth +
                        (itemWidth - mBubbleView.getArrowWidth()) / 2)
            } else {
                mBubbleView.setX(realLeft.toFloat())
                mBubbleView.setY(max(0, realTop - h).toFloat() + 5)
                mBubbleView.setArrowOffset((itemWidth - mBubbleView.getArrowWidth()) /
                        2)
            }
            mBubbleView.setVisibility(View.VISIBLE)
            // 3秒之后自动隐藏
            mBubbleView.postDelayed(hideBubbleRunnable, 3000)
        })
        // Logs the item position with the same level rules as setConfig.
        val TAG = logTag
        val LOG_FMT = "show bubbleView: itemX: " + realLeft + ", itemY: " + realTop
        if (LiveLog.isForceLog()) {
            var LOG_MSG: String?
            try {
                LOG_MSG = LOG_FMT
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                LOG_MSG = null
            }
            BLog.d(TAG, if (LOG_MSG != null) LOG_MSG else "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            var LOG_MSG: String?
            try {
                LOG_MSG = LOG_FMT
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                LOG_MSG = null
            }
            BLog.i(TAG, if (LOG_MSG != null) LOG_MSG else "")
        }
    }

    /**
     * 隐藏bubbleView，并移到屏幕右下角的位置
     */
    private fun hideBubble() {
        // Already hidden bubbles are skipped. A GONE bubble still goes through, so the first call
        // turns it INVISIBLE.
        if (mBubbleView.getVisibility() == View.INVISIBLE) return
        // Cleared so that a later click on the bubble opens no URL.
        lockBubbleColor = null
        mBubbleView.removeCallbacks(hideBubbleRunnable)
        // Parked at the usable screen size, off the visible area, while INVISIBLE.
        mBubbleView.setX(screenWidth.toFloat())
        mBubbleView.setY(screenHeight.toFloat())
        mBubbleText.setText("")
        mBubbleArrow.setVisibility(View.GONE)
        mBubbleView.setVisibility(View.INVISIBLE)
    }

    /**
     * 隐藏提示气泡
     */
    fun dismiss() {
        hideBubble()
    }

    /**
     * Host callbacks. onColorCountChanged receives 1 for the strip or the row count for the grid.
     * onModeTipChanged may receive an empty string.
     */
    interface PanelListener {
        fun onColorCountChanged(colorCount: Int)

        fun onColorSelected(value: Int, checked: Boolean)

        fun onModeSelected(mode: Int)

        fun onJumpUrlClicked(jumpUrl: String)

        fun onModeTipChanged(tip: String)
    }
}
