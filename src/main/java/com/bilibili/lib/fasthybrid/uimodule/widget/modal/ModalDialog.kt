/*
 * Shows a modal inside a ModalLayout with a title, a message and one or two buttons, and reuses
 * one inflated view across calls. bind copies a ModalBean into the private fields and then calls
 * show. show fills the view from those fields, so values set by an earlier bind still apply to a
 * later direct show call. Either button runs its callback and then removes the view from the
 * layout.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getScreenHeight
import com.bilibili.lib.fasthybrid.utils.getScreenWidth
import com.bilibili.lib.fasthybrid.utils.parseColorOr

class ModalDialog(private val modalLayout: ModalLayout) {

    /**
     * These defaults apply only if show runs before any bind, because bind overwrites every one of
     * these fields.
     */
    private var title: String? = ""
    private var content: String? = ""
    private var showCancel = true
    private var cancelText: String? = ""
    private var cancelColor: String? = "#000000"
    private var confirmText: String? = ""
    private var confirmColor: String? = "#3cc51f"

    /**
     * Inflated on the first show and then kept, so later shows refill the same view instead of
     * building a new one.
     */
    private var contentView: View? = null

    fun show(onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        modalLayout.visibility = View.VISIBLE
        if (contentView == null) {
            contentView = LayoutInflater.from(modalLayout.context)
                .inflate(AppResources.layout.small_app_widget_float_modal, modalLayout, false)
        }
        // The non-null assertion holds because the block above assigned the view whenever it was
        // null.
        modalLayout.attachView(contentView!!)
        contentView?.apply {
            visibility = View.VISIBLE
            val titleTv = findViewById<TextView>(AppResources.id.modal_title)
            titleTv.text = title

            val contentTv = findViewById<TextView>(AppResources.id.modal_subtitle)
            contentTv.text = content

            val leftBtn = findViewById<TextView>(AppResources.id.left_btn)
            val centerView = findViewById<View>(AppResources.id.btn_gap)

            val screenHeight = context.getScreenHeight()
            val screenWidth = context.getScreenWidth()
            // Both values come out the same: 160dp when the screen is taller than wide, otherwise
            // 50dp. They are used as the top and bottom padding.
            val smallMargin = if (screenHeight > screenWidth) 160.dpToPx(context) else 50.dpToPx(context)
            val bigMargin = if (screenHeight > screenWidth) 160.dpToPx(context) else 50.dpToPx(context)
            setPadding(0, smallMargin, 0, bigMargin)

            if (showCancel) {
                leftBtn.visibility = View.VISIBLE
                // The string resource is used only when cancelText is null; an empty string is
                // shown as an empty label.
                leftBtn.text = cancelText ?: leftBtn.context.getText(AppResources.string.small_app_cancel)
                // A null color becomes an empty string here, which tintButtonBackground passes to
                // parseColorOr with gray_dark as the fallback.
                ViewCompat.setBackground(leftBtn, tintButtonBackground(false, leftBtn, cancelColor ?: ""))
                // The callback runs first and the view is removed afterwards, so the callback
                // still runs while the modal is attached.
                leftBtn.setOnClickListener {
                    onCancel?.invoke()
                    removeView()
                }
                leftBtn.setTextColor(leftBtn.context.parseColorOr(cancelColor, AppResources.ColorResources.gray_dark))
                centerView.visibility = View.VISIBLE
            } else {
                leftBtn.visibility = View.GONE
                // The view is reused, so a previous show that had a cancel button would otherwise
                // leave a live click handler on this hidden button.
                leftBtn.setOnClickListener(null)
                centerView.visibility = View.GONE
            }

            val rightBtn = findViewById<TextView>(AppResources.id.right_btn)
            rightBtn.text = confirmText ?: rightBtn.context.getText(AppResources.string.small_app_confirm)
            ViewCompat.setBackground(rightBtn, tintButtonBackground(true, rightBtn, confirmColor ?: ""))
            rightBtn.setOnClickListener {
                onConfirm?.invoke()
                removeView()
            }
            rightBtn.setTextColor(rightBtn.context.parseColorOr(confirmColor, AppResources.ColorResources.pink))
        }
        modalLayout.setupMaskView(contentView!!, true, true, true, false, false, true)
    }

    fun bind(modalBean: ModalBean, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        this.title = modalBean.title
        this.content = modalBean.content
        this.showCancel = modalBean.showCancel
        this.cancelText = modalBean.cancelText
        this.cancelColor = modalBean.cancelColor
        this.confirmText = modalBean.confirmText
        this.confirmColor = modalBean.confirmColor
        show(onConfirm, onCancel)
    }

    private fun removeView() {
        modalLayout.removeView(contentView)
    }

    // Tints the stroke of a button's gradient background with the given color.
    private fun tintButtonBackground(isConfirm:Boolean, button: View, color:String): Drawable {
        val drawable = button.background
        if (drawable is GradientDrawable) {
            // mutate gives this button its own drawable state, so changing the stroke does not
            // alter other views that share the same background resource.
            drawable.mutate()
            val itemColor = if(isConfirm){
                modalLayout.context.parseColorOr(color, AppResources.ColorResources.pink)
            } else {
                modalLayout.context.parseColorOr(color, AppResources.ColorResources.gray_dark)
            }
            drawable.setStroke(0.5f.dpToPx(modalLayout.context), itemColor)
        }
        // A background that is not a GradientDrawable is returned unchanged.
        return drawable
    }
}
