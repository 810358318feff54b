package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.ScreenUtils
import common.R
import kotlin.math.roundToInt
import tv.danmaku.bili.widget.MsgView
import tv.danmaku.bili.widget.PagerSlidingTabStrip

/**
 * 带新消息数提醒的tab
 *
 */
class LiveMsgCountPagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        PagerSlidingTabStrip(context, attrs, defStyle) {

    companion object

    /**
     * Tab width is one 6.5th of the screen width, but never below 56dp. A 1080px screen gives
     * 166px.
     */
    private val tabWidth: Int by lazy {
        Math.max((ScreenUtils.getScreenWidth(context) / 6.5).roundToInt(), ScreenUtils.dpToPx(context, 56f))
    }
    private val density: Float by lazy {
        resources.displayMetrics.density
    }

    override fun createTabView(position: Int, title: CharSequence): View {
        val tabItemView = View.inflate(context, R.layout.bili_widget_layout_tab_with_msg, null) as RelativeLayout
        val tabTitle = tabItemView.findViewById(R.id.tab_title) as TextView
        tabTitle.run {
            this.text = title
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            setSingleLine()
            maxWidth = tabTextMaxWidth
            setWidth(tabWidth)
        }
        return tabItemView
    }

    override fun measureTabTextWidth(tabItemView: View): Float {
        val tabTitle = tabItemView.findViewById(R.id.tab_title) as? TextView
        return if (tabTitle != null) {
            tabTitle.paint.measureText(tabTitle.text, 0, tabTitle.length())
        } else {
            0f
        }
    }

    /**
     *
     * @param index 0-based
     * @param count 数目
     */
    fun setMsgCount(index: Int, count: Int) {
        // Out-of-range indexes are ignored. A count of zero or less hides the badge instead.
        if (index >= tabCount || index < 0) return
        if (count <= 0) {
            clearMsgCount(index)
            return
        }
        val tabItemView = getTabView(index)
        if (tabItemView is RelativeLayout) {
            // The badge is created once per tab and found again by its id on later calls.
            var msgView = tabItemView.findViewById(R.id.tab_msg_count) as? MsgView
            if (msgView == null) {
                msgView = createMsgView(tabItemView)
                tabItemView.addView(msgView)
            }
            msgView.visibility = View.VISIBLE
            updateMsgViewStyle(msgView, count)
        }
    }

    /**
     * The badge is returned GONE, and setMsgCount makes it visible.
     */
    private fun createMsgView(tabItemView: RelativeLayout): MsgView {
        val msgView = MsgView(context)
        msgView.id = R.id.tab_msg_count
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tab_title)
        params.topMargin = (4 * density).toInt()
        // The left offset uses the tab's width at creation time, minus padding and 3dp.
        params.leftMargin = tabItemView.width - tabPaddingLeftRight - (3 * density).toInt()
        msgView.layoutParams = params
        msgView.gravity = Gravity.CENTER
        msgView.setTextColorById(R.color.theme_color_text_white)
        msgView.includeFontPadding = false
        msgView.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_secondary))
        msgView.setIsRadiusHalfHeight(true)
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        msgView.visibility = View.GONE
        return msgView
    }

    private fun updateMsgViewStyle(msgView: MsgView, count: Int) {
        // 99 itself already shows as "99+".
        val countStr = if (count >= 99) "99+" else "$count"
        val params: RelativeLayout.LayoutParams = msgView.layoutParams as RelativeLayout.LayoutParams
        params.height = (12 * density).toInt()
        // One digit gets a fixed 12dp square, so the half-height radius makes it a circle.
        if (1 <= count && 9 >= count) { // 一位数
            params.width = (12 * density).toInt()
            msgView.setPadding(0, 0, 0, 0)
            params.rightMargin = 0
        } else {
            // Wider labels wrap their text with 3dp side padding. When shouldExpand is set, a
            // negative right margin lets them overhang by 4dp.
            if (count < 99) { // 两位数
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                msgView.setPadding((3 * density).toInt(), 0, (3 * density).toInt(), 0)
                if (shouldExpand) {
                    params.rightMargin = -(4 * density).toInt()
                }
            } else { // 99+
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                msgView.setPadding((3 * density).toInt(), 0, (3 * density).toInt(), 0)
                // "99+" is wider, so the overhang grows to 8dp.
                if (shouldExpand) {
                    params.rightMargin = -(8 * density).toInt()
                }
            }
        }

        msgView.layoutParams = params
        msgView.text = countStr
    }

    /**
     * Expects a valid tab index, because the range is checked only in setMsgCount.
     */
    fun clearMsgCount(index: Int) {
        val tabItemView = getTabView(index)
        val msgView: MsgView? = tabItemView.findViewById(R.id.tab_msg_count) as? MsgView
        msgView?.visibility = View.GONE
    }
}
