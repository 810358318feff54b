/*
 * Shows a non-cancelable pay prompt whose title, description, up to two buttons, bottom link and
 * VIP badge all come from the season's payment.payDialog data. The companion show constructs the
 * dialog and calls bindSeason to fill the views and attach click handlers. It then displays the
 * dialog only when that data exists, and returns it in either case. Each button click is forwarded
 * to the PayDialogCallback along with that button's own data, and the callback's boolean result
 * decides whether the dialog dismisses itself.
 */
package com.bilibili.bangumi.ui.page.detail.pay

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import app.R
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import tv.danmaku.android.log.BLog

/**
 * listener may be null, and in that case bindSeason attaches no click handlers at all.
 */
class UniversePayDialog(context: Context,
                        private val season: BangumiUniformSeason,
                        val listener: PayDialogCallback?)
    : Dialog(context) {

    private lateinit var title: TextView
    private lateinit var desc: TextView
    private lateinit var btnLeft: TextView
    private lateinit var btnRight: TextView
    private lateinit var btnLink: TextView

    private lateinit var btnClose: View
    /**
     * Promotion badge beside the right button; its text and visibility are set only in bindSeason.
     */
    private lateinit var badge: TextView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.bangumi_dialog_universe_pay, null)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setContentView(contentView)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        title = contentView.findViewById(R.id.title)
        desc = contentView.findViewById(R.id.desc)
        btnLeft = contentView.findViewById(R.id.btn_left)
        btnRight = contentView.findViewById(R.id.btn_right)
        badge = contentView.findViewById(R.id.vip_promotion_badge)
        btnLink = contentView.findViewById(R.id.link)

        btnClose = contentView.findViewById(R.id.exit)
    }

    fun bindSeason() {
        // When payDialog is null, none of the views below are touched and they keep their layout
        // defaults, but the handlers further down are still attached.
        val buttons = season.payment?.payDialog
        if (buttons != null) {
            // An empty title keeps the layout's own text rather than clearing it.
            if (!TextUtils.isEmpty(buttons.title)) {
                title.text = buttons.title
            }
            if (!TextUtils.isEmpty(buttons.desc)) {
                desc.text = buttons.desc
            } else {
                desc.visibility = View.GONE
            }
            if (buttons.btnLeft != null) {
                btnLeft.visibility = View.VISIBLE
                btnLeft.text = buttons.btnLeft?.title
            } else {
                btnLeft.visibility = View.GONE
            }
            if (buttons.btnRight != null) {
                btnRight.text = buttons.btnRight?.title
                // A right button of type "pay" or "pack" gets the gold style; any other type,
                // including null, gets the secondary style.
                if (buttons.btnRight?.type == "pay" || buttons.btnRight?.type == "pack") {
                    btnRight.setTextAppearance(context, R.style.BangumiPayButton_Gold)
                    btnRight.setBackgroundResource(R.drawable.bangumi_shape_round_rect_gold_radius_4_stroke_1)
                } else {
                    btnRight.setTextAppearance(context, R.style.BangumiPayButton_Right)
                    btnRight.setBackgroundResource(R.drawable.bangumi_shape_round_rect_4_secondary_stroke_1)
                }
                badge.text = BangumiSeasonHelper.getVipPromotionBadge(season)
                // The badge needs three things at once: the VIP switch open, a right button of
                // type "vip", and a non-empty badge text. For example, a "pay" right button hides
                // it even when the switch is open.
                badge.visibility = if (BangumiSeasonHelper.isVipSwitchOpen(season)) {
                    if ((buttons.btnRight?.type == "vip")
                            && (!TextUtils.isEmpty(BangumiSeasonHelper.getVipPromotionBadge(season)))) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    View.GONE
                }
            } else {
                btnRight.visibility = View.GONE
                badge.visibility = View.GONE
            }
            if (buttons.bottom != null) {
                btnLink.visibility = View.VISIBLE
                btnLink.text = buttons.bottom?.title
                // The underline marks only an entry that has a target; a bottom entry whose link
                // is null or empty keeps plain text.
                if (!buttons.bottom?.link.isNullOrEmpty()) {
                    btnLink.paintFlags = btnLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
                // Anchor the link to whichever button is still shown
                val lp = btnLink.layoutParams as ConstraintLayout.LayoutParams
                // This check reads the visibility set earlier in this method, so it must stay
                // after the button branches. For example, with no right button, the link sits
                // under the left one.
                if (btnRight.visibility == View.GONE) {
                    lp.topToBottom = btnLeft.id
                } else {
                    lp.topToBottom = btnRight.id
                }
                // Assigning the params back is what makes the view apply the new constraint.
                btnLink.layoutParams = lp
            } else {
                btnLink.visibility = View.GONE
            }
        }

        // Each handler passes its own button data, which is null when payDialog or that entry is
        // missing. The dialog dismisses only if the callback returns true.
        if (listener != null) {
            btnLeft.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (listener.onPayButtonClick(this@UniversePayDialog, buttons?.btnLeft)) {
                        dismiss()
                    }
                }
            })
            btnRight.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (listener.onPayButtonClick(this@UniversePayDialog, buttons?.btnRight)) {
                        dismiss()
                    }
                }
            })
            btnLink.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (listener.onPayButtonClick(this@UniversePayDialog, buttons?.bottom)) {
                        dismiss()
                    }
                }
            })
            // The close button doesn't dismiss the dialog here; it only reports to
            // onPayDialogShown and leaves any closing to the callback.
            btnClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onPayDialogShown(this@UniversePayDialog)
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun show(context: Context,
                 season: BangumiUniformSeason,
                 listener: PayDialogCallback?): UniversePayDialog {
            val dialog = UniversePayDialog(context, season, listener)
            // bindSeason runs even when payDialog is null, so the returned dialog always has its
            // views looked up and any handlers attached.
            dialog.bindSeason()
            // Without payDialog data, the skip is logged and the dialog is returned unshown, so
            // callers can't assume it is visible.
            if (season.payment?.payDialog != null) {
                dialog.show()
            } else {
                BLog.e("Dialog content in user status is null, skip showing dialog")
            }
            return dialog
        }
    }
}
