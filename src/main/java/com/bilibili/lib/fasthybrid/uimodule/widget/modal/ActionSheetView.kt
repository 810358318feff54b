/*
 * Builds and shows an action sheet inside a ModalLayout. The layout is inflated on the first call
 * and reused after that. Each show call installs a new adapter and divider decoration, sets up or
 * hides the header, applies dark or light colours, sets the gravity and wires the click handlers.
 * An item tap, a cancel tap and the mask callback all run the matching caller callback and then
 * detach the sheet through removeFromModal. The nested touch listener keeps header touches from
 * reaching the mask.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getScreenHeight
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.bili.widget.recycler.DividerItemDecoration

class ActionSheetView(
        private val modalLayout: ModalLayout
) {
    /**
     * Null until the first show. A non-null value tells later calls that inflation and recycler
     * setup have already run, so they reuse the same views.
     */
    private var actionSheetView: FrameLayout? = null
    /**
     * Assigned only inside the first-inflation branch of show, so it is initialised before any
     * later use in that method.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the current divider so the next show can remove it. addItemDecoration appends, so
     * without the removal the dividers would pile up on every show.
     */
    private var itemDecoration: DividerItemDecoration? = null


    /**
     * Shared dismissal step for item selection, cancel and the mask callback.
     */
    private fun removeFromModal() {
        modalLayout.removeView(actionSheetView)
    }


    /**
     * 传入打开ActionSheet的前置业务状态
     * @param select, 点击第几个item的回调
     * @param cancel 点击取消的回调
     */
    fun show(actionSheetBean: ActionSheetBean, select:((Int)->Unit)? , cancel: (() -> Unit)?) {
        modalLayout.visibility = View.VISIBLE
        if (actionSheetView == null) {
            actionSheetView = LayoutInflater.from(modalLayout.context).inflate(
                    AppResources.LayoutResources.small_app_widget_float_action_sheet, modalLayout, false) as FrameLayout
            val v = actionSheetView!!
            recyclerView = v.findViewById(AppResources.IdResources.recycler_view)!!
            recyclerView.layoutManager = LinearLayoutManager(modalLayout.context)
            // Usable height is the screen height minus 56dp. If 56dp converts to 168px on a 2000px
            // screen, maxHeight is 1832. With 50dp at 150px, 12 items (1800) wrap their content
            // and 13 items (1950) cap the list at 1832 so it scrolls.
            val maxHeight = modalLayout.context.getScreenHeight() - dpToPx(56f, modalLayout.context)
            recyclerView.layoutParams.height = if (actionSheetBean.itemList.size * dpToPx(50f, modalLayout.context) <= maxHeight) ViewGroup.LayoutParams.WRAP_CONTENT else maxHeight
        }
        val maxHeight = modalLayout.context.getScreenHeight() - dpToPx(56f, modalLayout.context)
        // A fresh adapter on every call. The second flag is true when the item count exceeds the
        // number of 44dp rows that fit in maxHeight.
        recyclerView.adapter = ActionSheetAdapter(
                actionSheetBean.darkMode, // 否则就是普通白色背景模式
                actionSheetBean.itemList.size > maxHeight / dpToPx(44f, modalLayout.context)
        )

        itemDecoration?.let {
            recyclerView.removeItemDecoration(it)
        }
        // Picks a colour resource id by dark mode. It is drawn as a 0.5dp divider between items.
        val driverColor = if (actionSheetBean.darkMode) AppResources.ColorResources.theme_color_text_primary else AppResources.ColorResources.black_alpha10

        itemDecoration = DividerItemDecoration(driverColor, dpToPx(0.5f, modalLayout.context))
        itemDecoration?.let { recyclerView.addItemDecoration(it) }

        val v = actionSheetView!!
        val actionSheetRoot = v.findViewById<View>(AppResources.IdResources.actionSheetRoot)
        // Cast to FrameLayout params because the gravity set further down is read from these
        // params.
        val p = actionSheetRoot.layoutParams as FrameLayout.LayoutParams

        // 配置peek view header
        if (actionSheetBean.hasHeader) {
            // With a header the root fills the height at a fixed 354dp
            // width.
            p.height = ViewGroup.LayoutParams.MATCH_PARENT
            p.width = dpToPx(354f, modalLayout.context)
            val actionSheetHeader = v.findViewById<View>(AppResources.IdResources.actionSheetHeader)
            actionSheetHeader.setOnTouchListener(ActionSheetTouchConsumer())
            actionSheetHeader.visibility = View.VISIBLE
            actionSheetHeader.setBackgroundColor(modalLayout.context.resources.getColor(if (actionSheetBean.darkMode) {
                AppResources.ColorResources.black_alpha80
            } else {
                AppResources.ColorResources.daynight_color_background_window
            }))
            ImageLoader.getInstance().loadImage(actionSheetBean.headIcon, v.findViewById<ImageView>(AppResources.IdResources.headIcon))
            v.findViewById<TextView>(AppResources.IdResources.headTitle).apply {
                this.text = actionSheetBean.headTitle
                this.setTextColor(modalLayout.context.resources.getColor(if (actionSheetBean.darkMode) {
                    AppResources.ColorResources.white
                } else {
                    AppResources.ColorResources.black_alpha70
                }))
            }
        } else {
            // no peek view header
            v.findViewById<View>(AppResources.IdResources.actionSheetHeader).visibility = View.GONE
        }


        // The divider and cancel backgrounds are parsed from fixed colour strings chosen by dark
        // mode.
        actionSheetRoot.findViewById<View>(AppResources.IdResources.actionSheetDivider).setBackgroundColor(Color.parseColor(if (actionSheetBean.darkMode) "#cc000000" else "#4CCDCDD1"))
        actionSheetRoot.findViewById<View>(AppResources.IdResources.cancel).setBackgroundColor(Color.parseColor(if (actionSheetBean.darkMode) "#b4000000" else "#FFFFFF"))
        actionSheetRoot.findViewById<TextView>(AppResources.IdResources.cancel).let {
            it.setTextColor(modalLayout.context.resources.getColor(if (actionSheetBean.darkMode) {
                AppResources.ColorResources.white
            } else {
                AppResources.ColorResources.black_alpha70
            }))
        }
        // The bean's gravity positions the root inside its FrameLayout parent.
        p.gravity = actionSheetBean.gravity
        modalLayout.attachView(v)
        actionSheetView?.apply {
            visibility = View.VISIBLE
            (recyclerView.adapter as ActionSheetAdapter).actionSheetBean = actionSheetBean
            (recyclerView.adapter as ActionSheetAdapter).setItemClickListener { select?.invoke(it) ; removeFromModal() }

            findViewById<View>(AppResources.IdResources.cancel).setOnClickListener { cancel?.invoke();removeFromModal() }
        }

        // Dismissal through the mask is handled like cancel: cancel runs, then the sheet is
        // removed.
        modalLayout.setupMaskView(v, true, true, false, true, true, true) { cancel?.invoke() ; removeFromModal() }
    }


    /**
     * 吃掉 mask view 向header 处的Touch event，防止点击header区域也会关闭 actionsheet
     */
    class ActionSheetTouchConsumer : View.OnTouchListener {
        /**
         * Returning true marks every touch on the header as consumed.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
}
