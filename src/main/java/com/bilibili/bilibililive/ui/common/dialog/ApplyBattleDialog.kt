/*
 * Shows a focusable popup for applying to a battle, with its layout inflated and bound once in the
 * constructor. setApplyParams supplies the message text and the target page. Tapping the apply
 * button dismisses the popup, opens that page in a web dialog fragment and reports a click event.
 * Showing the popup through showAtLocation reports a show event. setApplyParams has to come before
 * the tap, because without params no page opens.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import app.player.ResourceIds3.LayoutIds
import app.player.ResourceIds3.StyleIds
import app.player.ResourceIds3.ViewIds
import app.player.ShowReportTask.ShowReportTaskBuilder
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment

class ApplyBattleDialog(private val activity: FragmentActivity) : PopupWindow() {

    /**
     * Stays null until setApplyParams is called, and while it is null submitApply opens nothing.
     */
    private var applyParams: ApplyBattleParams? = null
    private var applyButton: TextView? = null
    private var applyMsgView: TextView? = null

    /**
     * The views are bound here, so setApplyParams can be called right after construction.
     */
    init {
        height = WRAP_CONTENT
        width = WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        contentView = LayoutInflater.from(activity).inflate(LayoutIds.live_streaming_dialog_pk_battle_apply, null, false)
        animationStyle = StyleIds.LiveStreaming_TransparentTheme
        bindViews(contentView)
        setBackgroundDrawable(BitmapDrawable())
    }

    fun setApplyParams(params: ApplyBattleParams) {
        this.applyParams = params
        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(params.applyMsg)) {
            applyMsgView?.text = params.applyMsg
        }
    }

    private fun bindViews(view: View) {
        applyButton = view.findViewById(ViewIds.to_apply)
        applyMsgView = view.findViewById(ViewIds.tv_apply_battle_msg)
        applyButton?.setOnClickListener { _ -> submitApply() }
    }

    private fun submitApply() {
        // While the activity is finishing nothing happens, not even the report.
        if (!activity.isFinishing) {
            dismiss()
            applyParams?.apply {
                if (TextUtils.isEmpty(webUrl)) {
                    // This return leaves submitApply itself, so an empty URL also skips the click
                    // report. With null params the block is skipped and the report still runs.
                    return
                }
                val fm = activity.supportFragmentManager
                if (fm != null) {
                    LiveWebDialogFragment.newInstance(webUrl, LayoutStyleUtil.toOrientation(isPortrait))
                            .showDialogWithDefaultTag(fm)
                }
            }
            LiveReportHelper.reportEventLegacy(ShowReportTaskBuilder()
                    .setEventName("chaosfight_getenroll_click")
                    .build())
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Only this overload reports the show event; other ways of showing the popup do not.
        super.showAtLocation(parent, gravity, x, y)
        LiveReportHelper.reportEventLegacy(ShowReportTaskBuilder()
                .setEventName("chaosfight_noenroll_show")
                .build())
    }

    class ApplyBattleParams(val webUrl: String, val isPortrait: Boolean, val applyMsg: String)
}
