/*
 * Shows a non-cancelable dialog after a payment, in one of two layouts: a plain success notice
 * when no pay activities are given, or a pendant offer with the user's avatar when they are. The
 * companion show builds the dialog, fills it through updateContent and then displays it.
 * updateContent is also where the click handlers are attached, so it has to run before the user
 * can close the dialog. The confirm button can first send an equip request for the first pendant
 * through PendantService, and that request reports its result only as a toast.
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
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.R
import app.player.ToastHelper
import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.PendantService
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayActivities
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.OkRetroGeneralCallback

/**
 * activities picks both the inflated layout and the content branch in updateContent, and it is
 * fixed for the dialog's whole life.
 */
class PayResultDialog(mContext: Context, private val activities: BangumiPayActivities?) :
    Dialog(mContext), View.OnClickListener {

    lateinit var desc: TextView
    lateinit var due: TextView
    lateinit var pendant: ImageView
    private var moreButton: TextView? = null
    lateinit var btn: View
    lateinit var close: View

    private var avatarImage: ImageView? = null
    /**
     * Nullable and read only through safe calls, so if findViewById finds no use_pendant view, no
     * pendant is ever equipped.
     */
    private var usePendantBox: CheckBox? = null

    init {
        val contentView = LayoutInflater.from(mContext).inflate(
            if (activities != null) {
                R.layout.bangumi_dialog_pay_pendant_result
            } else {
                R.layout.bangumi_dialog_pay_result
            }, null)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature must come before setContentView, because Android throws once content has
        // been added to the window.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setContentView(contentView)

        // Back presses and outside touches don't close the dialog, so the buttons wired in
        // updateContent are the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        btn = contentView.findViewById(R.id.ok)
        usePendantBox = contentView.findViewById(R.id.use_pendant)
        desc = contentView.findViewById(R.id.desc)
        due = contentView.findViewById(R.id.due)
        close = contentView.findViewById(R.id.close)
        avatarImage = contentView.findViewById(R.id.avatar)
        pendant = contentView.findViewById(R.id.pendant)
    }

    private fun updateContent(payTime: String?) {
        if (activities == null) {
            // Without activities, the pendant image view shows the payment success placeholder
            // instead of a pendant.
            ImageLoader.getInstance().setPlaceholder(R.drawable.img_holder_pay_success, pendant)
            desc.setText(R.string.bangumi_pay_result_success)
            // due is shown only for a non-empty payTime; both null and empty hide it.
            if (!TextUtils.isEmpty(payTime)) {
                due.text = payTime
                due.visibility = View.VISIBLE
            } else {
                due.visibility = View.GONE
            }
        } else {
            desc.setText(R.string.bangumi_pay_pendant_title)
            // Only the first pay pendant's image is used, and an empty URL hides the image view
            // rather than leaving a blank frame.
            val url = BangumiSeasonHelper.getFirstPayPendant(activities).image
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadImageWithListener(url, pendant, ImageLoadMonitor)
            } else {
                pendant.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(payTime)) {
                due.text = payTime
                due.visibility = View.VISIBLE
            } else {
                due.visibility = View.GONE
            }
            ImageLoader.getInstance().loadImageWithListener(
                BiliAccount.get(context).accountInfo2.avatar, avatarImage, ImageLoadMonitor)
            moreButton?.setOnClickListener(this)
        }
        btn.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Views are matched by id. Equipping is only started here, and the dialog closes at once
        // without waiting for the request's result.
        if (v?.id == btn.id) {
            if (usePendantBox?.isChecked == true) {
                equipPendant()
            }
            dismiss()
        } else if (v?.id == moreButton?.id) {
            if (usePendantBox?.isChecked == true) {
                equipPendant()
            }
            BangumiRouter.openPendant(context)
            dismiss()
        } else if (v?.id == close.id) {
            dismiss()
        }
    }

    private fun equipPendant() {
        if (activities != null) {
            // Sends the first pendant's pid with the account token asynchronously, so the toast
            // may appear after the dialog is already dismissed.
            ServiceLocator.getService(PendantService::class.java)
                .equipPendant(BangumiHelper.getAccountToken(), activities.pendants?.get(0)?.pid)
                .enqueue(object : OkRetroGeneralCallback<GeneralResponse<JSONObject>>() {
                    override fun onSuccess(response: GeneralResponse<JSONObject>?) {
                        ToastHelper.showShort(context, R.string.bangumi_pay_pendant_equip_success)
                    }

                    override fun onError(t: Throwable?) {
                        // The exception message is shown as it is and may be null.
                        ToastHelper.showShort(context, t?.message)
                    }
                })
        }
    }

    companion object {
        @JvmStatic
        fun show(context: Context, activities: BangumiPayActivities?, payTime: String?): PayResultDialog {
            val dialog = PayResultDialog(context, activities)
            dialog.updateContent(payTime)
            dialog.show()
            return dialog
        }
    }
}
