/*
 * Shows a dialog with no title that back presses and outside taps cannot cancel, reporting a
 * failed payment. The companion's showPayFailed builds it, fills in the error text and shows it.
 * The constructor inflates the layout and binds the four views, so setErrorInfo can only run after
 * construction. setErrorInfo writes into those views and wires the close button to dismiss and the
 * ok button to open the feedback page.
 */
package com.bilibili.bangumi.ui.page.detail.pay

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import app.player.BangumiRouter
import app.player.ResourceIds2

class PayFailedDialog(mContext: Context) : Dialog(mContext) {
    lateinit var okButton: View
    lateinit var detailText: TextView
    lateinit var descText: TextView
    lateinit var closeButton: View

    init {
        val context: Context = mContext

        val view: View = LayoutInflater.from(context).inflate(ResourceIds2.LayoutIds.bangumi_dialog_pay_failed, null)

        val window = window
        // requestFeature has to be called before content is set on the window, so this order of
        // calls must stay.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setContentView(view)
        // Back presses and outside taps are ignored, so the close button's listener is the way out
        // from inside the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        okButton = view.findViewById(ResourceIds2.Id.ok)
        detailText = view.findViewById(ResourceIds2.Id.detail)
        descText = view.findViewById(ResourceIds2.Id.desc)
        closeButton = view.findViewById(ResourceIds2.Id.close)
    }

    private fun setErrorInfo(code: String, orderId: String, desc: String?) {
        // A null or empty desc leaves the layout's own description text in place.
        if (!TextUtils.isEmpty(desc)) {
            descText.text = desc
        }
        // The format string receives code first and orderId second.
        detailText.text = context.getString(ResourceIds2.Strings.bangumi_pay_error_detail, code, orderId)

        closeButton.setOnClickListener { dismiss() }
        okButton.setOnClickListener { BangumiRouter.openSkillFeedback(context) }
    }

    companion object {
        /**
         * The uid argument becomes the code in the detail text, and s becomes the description.
         */
        @JvmStatic
        fun showPayFailed(context: Context, uid: String, orderId: String, s: String?): PayFailedDialog {
            val b = PayFailedDialog(context)
            b.setErrorInfo(uid, orderId, s)
            b.show()
            return b
        }
    }

}
