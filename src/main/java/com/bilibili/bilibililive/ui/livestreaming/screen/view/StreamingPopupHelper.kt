/*
 * Sets up the pre-stream popup. A quality spinner writes its choice to the view model's liveCode,
 * the switch icon is rotated, and a protocol notice gets a tappable span that opens the protocol
 * screen for the current orientation. The class keeps no state beyond its constructor arguments;
 * bindPopupViews wires the passed-in views.
 */
package com.bilibili.bilibililive.ui.livestreaming.screen.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.AppCompatSpinner
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.content.ContextCompat

import app.player.BuildUtils
import app.player.DensityUtils2
import app.player.ResourceIds3
import app.player.ThemeManager

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.ui.livestreaming.ProtocolActivity
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingViewModel

class StreamingPopupHelper(val context: Context, val isPortraitLiveData: ObservableValue<Boolean>, val liveViewModel: LiveStreamingViewModel) {

    fun bindPopupViews(spinner: AppCompatSpinner, ivSwitch: ImageView, tipBroadCast: TextView) {
        // Entries come from the quality string array; the closed spinner and its drop-down rows
        // use separate layouts.
        val qualityAdapter = ArrayAdapter(context, ResourceIds3.LayoutIds.layout_streaming_popup_quality, context.resources.getStringArray(ResourceIds3.ArrayRes.streaming_quality))
        qualityAdapter.setDropDownViewResource(ResourceIds3.LayoutIds.layout_streaming_popup_quality_item)
        spinner.adapter = qualityAdapter
        // Index 1 is the default choice.
        spinner.setSelection(1)
        if (BuildUtils.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The drop-down sits 10 dp below the spinner on Lollipop and up, and 25 dp below on
            // older versions.
            spinner.dropDownVerticalOffset = DensityUtils2.dpToPx(BiliContext.application, 10f)
        } else {
            spinner.dropDownVerticalOffset = DensityUtils2.dpToPx(BiliContext.application, 25f)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions 0 and 1 map to themselves; every other position maps to 2.
                liveViewModel.liveCode.setValue(when (position) {
                    0 -> 0
                    1 -> 1
                    else -> 2
                })

                // The selected text turns pink only when switchFlag is not true and tinting is
                // enabled. The cast assumes the row view is a TextView.
                if (liveViewModel.switchFlag.value != true && ThemeManager.isTintEnabled()) {
                    (view as TextView).setTextColor(ContextCompat.getColor(context, ResourceIds3.ColorRes2.pink))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        ivSwitch.rotation = 90f

        val tipBroadCastStr = context.getString(ResourceIds3.StringRes2.tip_live_streaming_prepare_protocol)
        val ssb = SpannableStringBuilder(tipBroadCastStr)
        // Covers characters 7 up to, but not including, 17 of the notice, so the string must be at
        // least 17 characters long or setSpan throws. The color span uses the same range.
        ssb.setSpan(ProtocolLinkSpan(), 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, ResourceIds3.ColorRes2.blue_theme)), 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipBroadCast.text = ssb
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tipBroadCast.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reads isPortraitLiveData when tapped, so the protocol screen gets the orientation current at
     * that time.
     */
    private inner class ProtocolLinkSpan internal constructor() : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(Intent(ProtocolActivity.createIntent(context, isPortraitLiveData.value)))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the link coloring but drops the underline that ClickableSpan would draw.
            ds.isUnderlineText = false
        }
    }
}
