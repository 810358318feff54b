/*
 * Shows a message dialog with a title, a reminder line, a confirm button and a tappable link
 * label, and reports taps to one listener as integer codes. The constructor inflates the layout
 * right away, so the setters can be called before show. The link address passed to setUrl is
 * stored in a field, and its label is shown in the view. Tapping a button does not close the
 * dialog; the caller decides when to call dismiss.
 */
package com.mall.ui.order

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import common.R
import java.lang.ref.WeakReference

class BannedGoodsDialog(context: Context) : View.OnClickListener {
    private var contextRef: WeakReference<Context?>? = null
    private var dialog: Dialog? = null
    private var contentView: View? = null
    private var titleView: TextView? = null
    private var remindView: TextView? = null
    private var listener: OnDialogClickListener? = null
    private var confirmButton: TextView? = null
    private var urlTextView: TextView? = null
    private var url: String = ""

    init {
        // The context is still strongly held by the constructor parameter here, so the get on the
        // next line cannot return null.
        contextRef = WeakReference(context)
        dialog = Dialog(contextRef?.get(), R.style.MallCommonDialog)
        initViews()
    }

    private fun initViews() {
        // The view is inflated with no parent because setContentView attaches it to the dialog's
        // window.
        contentView = LayoutInflater.from(contextRef?.get()).inflate(R.layout.mall_order_msg_dialog, null)
        dialog?.setContentView(contentView)

        titleView = contentView?.findViewById(R.id.mall_order_msg_dialog_title)
        remindView = contentView?.findViewById(R.id.mall_order_msg_dialog_remind)

        confirmButton = contentView?.findViewById(R.id.mall_order_msg_dialog_btn)
        confirmButton?.setOnClickListener(this)

        urlTextView = contentView?.findViewById(R.id.mall_order_msg_dialog_url_text)
        urlTextView?.setOnClickListener(this)
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setMessage(msg: String) {
        remindView?.text = msg
    }

    fun setUrl(url: String, text: String) {
        urlTextView?.text = text
        this.url = url
    }

    fun setConfirmText(text: String) {
        confirmButton?.text = text
    }

    override fun onClick(v: View?) {
        // Views are compared by identity with the stored views. The confirm button sends 1 and the
        // link label sends 2; any other view sends 0.
        if (v == confirmButton) {
            listener?.onSelect(ButtonIds.confirmId)
        } else if (v == urlTextView) {
            listener?.onSelect(ButtonIds.urlId)
        } else {
            listener?.onSelect(0)
        }

    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun show() {
        // contextRef is always set in init, so the !! cannot fail. The dialog is not shown once
        // the referenced context has been collected.
        if (contextRef!!.get() == null) {
            return
        }

        dialog?.show()
    }

    fun setListener(listener: OnDialogClickListener) {
        this.listener = listener
    }

    interface OnDialogClickListener {
        public fun onSelect(index: Int)
    }

    /**
     * The setters are private, so callers can only read the codes 1 and 2 that onClick sends.
     */
    companion object ButtonIds {
        public var confirmId = 1
            private set
        public var urlId = 2
            private set
    }
}
