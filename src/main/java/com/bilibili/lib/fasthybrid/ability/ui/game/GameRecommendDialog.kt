/*
 * Shows a popup that lists recommended games in a two-column grid, and dims the host page while
 * the popup is open. show builds a new PopupWindow and sizes and places it by screen orientation.
 * It attaches a GameRecommendAdapter that gets the caller's callback, then dims the page with the
 * overlay background on devUIContainer and a window alpha of 0.5. The cancel button and the
 * dismiss listener both restore a zero background and alpha 1. The window is held in one companion
 * field, so dismiss() and the cancel button act on the popup shown most recently.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.biz.game.GameRecommendAdapter
import com.bilibili.lib.fasthybrid.biz.game.GameRecommendBean
import com.bilibili.lib.fasthybrid.container.DebugContainer
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getScreenHeight
import com.bilibili.lib.fasthybrid.utils.getScreenWidth

class GameRecommendDialog {

    companion object {

        /**
         * Shared by every show call; each call replaces the reference with a new window.
         */
        private var popupWindow: PopupWindow? = null

        fun show(hybridContext: GameHybridContext, context: Context, gameRecommendBean: GameRecommendBean, callback: (ReturnValue<Any?>) -> Unit) {

            val screenHeight = context.getScreenHeight()
            val screenWidth = context.getScreenWidth()

            popupWindow = PopupWindow()
            // Portrait (height greater than width) slides in from the bottom; landscape and an
            // exactly square screen use the other animation.
            if (screenHeight > screenWidth) {
                popupWindow!!.animationStyle = R.style.SmallAppPopupWindowSlideBottomAnim
            } else {
                popupWindow!!.animationStyle = R.style.SmallAppPopupWindowSlideAnim
            }

            val dialogView = View.inflate(context, R.layout.small_app_widget_game_recommend_dialog, null)
            val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view)
            val layoutManager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = layoutManager
            // hybridContext must also be a HybridContext, and below a DebugContainer with a
            // non-null devUIContainer and hostActivity, or the casts and !! throw.
            val adapter = GameRecommendAdapter(context, gameRecommendBean, hybridContext as HybridContext, callback)
            recyclerView.adapter = adapter
            // Only strict landscape gets the white background; a square screen keeps the layout's
            // own.
            if (screenHeight < screenWidth) {
                dialogView.setBackgroundResource(R.color.white)
            }
            val cancel = dialogView.findViewById<TextView>(R.id.tvCancel)
            cancel.setOnClickListener(CancelClickListener(hybridContext))

            popupWindow!!.isFocusable = true
            popupWindow!!.isTouchable = true
            popupWindow!!.isOutsideTouchable = true

            // Portrait uses 95% of the screen width (1080px gives 1026) and a fixed 420dp height;
            // otherwise the popup is 355dp wide at full height.
            popupWindow!!.width = if (screenHeight > screenWidth) {(screenWidth * 0.95).toInt()} else {dpToPx(355, context)}
            popupWindow!!.height = if (screenHeight > screenWidth) { dpToPx(420, context) } else { ViewGroup.LayoutParams.MATCH_PARENT }

            popupWindow!!.contentView = dialogView

            // Portrait anchors the popup at the bottom, raised 10dp; otherwise it is pinned to the
            // start edge with zero offset.
            if (screenHeight > screenWidth) {
                popupWindow!!.showAtLocation((hybridContext as DebugContainer).devUIContainer, Gravity.BOTTOM, 0, dpToPx(10, context))
            } else {
                popupWindow!!.showAtLocation((hybridContext as DebugContainer).devUIContainer, Gravity.START, 0, 0)
            }

            // Set after showing; it restores the page however the popup closes, including an
            // outside touch or dismiss().
            popupWindow!!.setOnDismissListener(DismissListener(hybridContext))

            hybridContext.devUIContainer!!.setBackgroundResource(R.color.small_app_pickerview_bgColor_overlay)
            val lp = hybridContext.hostActivity!!.window.attributes
            lp.alpha = 0.5f
            hybridContext.hostActivity!!.window.attributes = lp
        }

        fun dismiss() {
            popupWindow?.dismiss()
        }

        /**
         * Undoes the dimming itself after dismissing; the dismiss also fires DismissListener,
         * which applies the same reset.
         */
        private class CancelClickListener(private val hybridContext: GameHybridContext) : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()

                (hybridContext as DebugContainer).devUIContainer!!.setBackgroundResource(0)
                val lp = hybridContext.hostActivity!!.window.attributes
                lp.alpha = 1f
                hybridContext.hostActivity!!.window.attributes = lp
            }
        }

        private class DismissListener(private val hybridContext: GameHybridContext) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                (hybridContext as DebugContainer).devUIContainer!!.setBackgroundResource(0)
                val lp = hybridContext.hostActivity!!.window.attributes
                lp.alpha = 1f
                hybridContext.hostActivity!!.window.attributes = lp
            }
        }
    }
}
