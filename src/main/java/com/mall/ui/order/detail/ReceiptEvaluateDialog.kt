/*
 * Shows a dialog with a bundled picture, a show button and a cancel icon. Each tap reports a code
 * to the listener and then closes the dialog. The views are inflated in the constructor, so
 * setListener and show follow construction. show does nothing if the context has been collected or
 * the dialog is already visible, and dismiss acts only while the dialog is showing.
 */
package com.mall.ui.order.detail

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import common.R
import com.facebook.drawee.view.SimpleDraweeView
import com.mall.base.ImageLoader
import java.lang.ref.WeakReference

class ReceiptEvaluateDialog(context: Context) : View.OnClickListener {
    private var contextRef: WeakReference<Context?>? = null
    private var rootView: View? = null
    private var dialog: Dialog? = null
    private var showButton: TextView? = null
    private var cancelButton: ImageView? = null
    private var listener: OnEvaluateClickListener? = null
    private var imageView: SimpleDraweeView? = null

    init {
        contextRef = WeakReference(context)
        dialog = Dialog(contextRef?.get(), R.style.MallCommonDialog)
        initViews()
    }

    /**
     * init calls this once. A second call re-inflates the layout and replaces the dialog's
     * content.
     */
    fun initViews() {
        rootView = LayoutInflater.from(contextRef?.get()).inflate(R.layout.mall_order_receipt_evaluate_dialog, null)
        dialog?.setContentView(rootView)

        showButton = rootView?.findViewById(R.id.mall_order_evaluate_dialog_show_btn)
        cancelButton = rootView?.findViewById(R.id.mall_order_evaluate_cancel_btn)

        showButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)

        imageView = rootView?.findViewById(R.id.mall_evaluate_dialog_mid_img)
        // The URI has the scheme res and uses the drawable's resource id as its path, so the image
        // loader resolves the bundled drawable.
        ImageLoader.loadImageWithPlaceholder(Uri.Builder().scheme("res").path(R.drawable.mall_order_receipt_dialog_mid_img.toString()).build().toString(),
                imageView, 0)
        // Only taps outside the dialog are blocked. The back key still follows the dialog's
        // default cancel behavior.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * The codes are 1 for show and 2 for cancel, and 0 for any other view. The listener runs
     * before dismiss, so it sees the dialog still open.
     */
    override fun onClick(v: View?) {
        if(v == showButton) {
            listener?.onSelect(1)
            dismiss()
        } else if(v == cancelButton) {
            listener?.onSelect(2)
            dismiss()
        } else {
            listener?.onSelect(0)
            dismiss()
        }
    }

    fun setListener(listener: OnEvaluateClickListener) {
        this.listener = listener
    }

    fun show() {
        if(contextRef?.get() == null) {
            return
        }

        // This check keeps a second show call from reshowing a visible dialog.
        if(dialog?.isShowing == true) {
            return
        }

        dialog?.show()
    }

    fun dismiss() {
        // The isShowing guard makes a dismiss call after the click handler has already closed the
        // dialog a no-op.
        if(dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    interface OnEvaluateClickListener {
        fun onSelect(index: Int)
    }
}
