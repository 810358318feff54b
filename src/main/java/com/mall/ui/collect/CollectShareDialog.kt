/*
 * Builds a bottom-anchored, full-width dialog with share, cancel-collect and cancel actions, and
 * reports taps to a caller-supplied listener as "share", "cancel_collect" and "cancel". The
 * constructor inflates the layout, shows or hides the share row and its divider, reads the
 * night-theme setting once, then creates and sizes the dialog before init wires up clicks and
 * colors. Callers register listeners afterwards; taps before that reach no one. show and dismiss
 * do nothing once the weakly held context has been collected, and act only when the dialog's
 * showing state calls for it.
 */
package com.mall.ui.collect

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.player.ResourceIds10
import app.player.ThemePreferences
import app.player.UiUtils
import com.mall.base.context.MallContext
import java.lang.ref.WeakReference

class CollectShareDialog(context: Context,isHideShare:Boolean) {
    private var rootView: View? = null
    private var container: View? = null
    private var shareView: TextView? = null
    private var cancelCollectView: TextView? = null
    private var cancelView: TextView? = null
    private var shareDivider: View? = null
    private var cancelDivider: View? = null
    private var dialog: Dialog? = null
    private var window: Window? = null
    /**
     * Held weakly so the dialog does not keep the context alive; show and dismiss check it first.
     */
    private var contextRef: WeakReference<Context>? = null
    private var shareActionListener: ShareActionListener? = null
    private var dismissListener: DismissListener? = null
    private var hideShare = false
    private var nightMode: Boolean = false

    init {
        // With a non-null parent, inflate attaches the layout to the new LinearLayout and returns
        // that wrapper, so the lookups below search its descendants.
        rootView = LayoutInflater.from(context).inflate(ResourceIds10.layout.mall_collect_share_dialog, LinearLayout(context))
        container = rootView?.findViewById(ResourceIds10.id.container)
        shareView = rootView?.findViewById(ResourceIds10.id.mall_collect_share)
        cancelCollectView = rootView?.findViewById(ResourceIds10.id.mall_collect_cancel_collect)
        cancelView = rootView?.findViewById(ResourceIds10.id.mall_collect_cancel)
        shareDivider = rootView?.findViewById(ResourceIds10.id.mall_collect_share_divide)
        // Read once here; the colors do not follow a theme change made while this object exists.
        nightMode = ThemePreferences.isNightTheme(MallContext.getInstance().application)
        cancelDivider = rootView?.findViewById(ResourceIds10.id.mall_collect_cancel_divide)
        hideShare = isHideShare
        if (isHideShare) {
            shareView?.visibility = View.GONE
            shareDivider?.visibility = View.GONE
        } else {
            shareView?.visibility = View.VISIBLE
            shareDivider?.visibility = View.VISIBLE
        }
        contextRef = WeakReference(context)
        dialog = Dialog(context, ResourceIds10.style.BottomDialog)
        dialog?.setContentView(rootView)
        window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The attributes must be assigned back to the window for the MATCH_PARENT width to take
        // effect.
        window?.attributes = attributes
        // Runs last because it needs the views and nightMode assigned above.
        init()
    }

    private fun init() {
        shareView?.setOnClickListener{
            shareActionListener?.onAction("share")
            dialog?.dismiss()
        }
        // Unlike the other two actions, this one leaves the dialog open, so the listener decides
        // when to close it.
        cancelCollectView?.setOnClickListener{
            shareActionListener?.onAction("cancel_collect")
        }
        cancelView?.setOnClickListener{
            shareActionListener?.onAction("cancel")
            dialog?.dismiss()
        }
        applyNightTheme()
        // Only cancelling the dialog, such as with the back key, reaches the dismiss listener.
        // Closing through share, cancel or dismiss() does not, because Dialog.dismiss does not
        // fire the cancel listener.
        dialog?.setOnCancelListener{
            dismissListener?.onDismiss()
        }
    }

    fun setShareActionListener(list: ShareActionListener) {
        this.shareActionListener = list
    }

    fun setDismissListener(list: DismissListener) {
        this.dismissListener = list
    }

    fun show() {
        if (contextRef?.get() != null) {
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        }
    }

    fun dismiss() {
        if (contextRef?.get() != null) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }
    }

    interface ShareActionListener {
        fun onAction(type: String)
    }

    interface DismissListener {
        fun onDismiss()
    }

    private fun applyNightTheme() {
        // Each view takes its night or day color from the flag read in the constructor.
        container?.setBackgroundColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.gray_light_4)
        } else {
            UiUtils.getColor(ResourceIds10.color.white)
        })
        shareView?.setTextColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.mall_collect_common_text_night)
        } else {
            UiUtils.getColor(ResourceIds10.color.mall_collect_common_text)
        })
        cancelCollectView?.setTextColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.mall_collect_common_text_night)
        } else {
            UiUtils.getColor(ResourceIds10.color.mall_collect_common_text)
        })
        cancelView?.setTextColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.mall_collect_dialog_cancel_night)
        } else {
            UiUtils.getColor(ResourceIds10.color.mall_collect_dialog_cancel)
        })
        cancelDivider?.setBackgroundColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.mall_common_split_line_night)
        } else {
            UiUtils.getColor(ResourceIds10.color.mall_devider_color)
        })
        shareDivider?.setBackgroundColor(if (nightMode) {
            UiUtils.getColor(ResourceIds10.color.mall_common_split_line_night)
        } else {
            UiUtils.getColor(ResourceIds10.color.mall_devider_color)
        })
    }

}
