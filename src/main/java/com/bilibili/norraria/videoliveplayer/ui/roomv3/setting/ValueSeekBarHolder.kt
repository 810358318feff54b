/*
 * Binds a settings row made of a label, a seek bar and a value text. Binding sets the label,
 * installs a change listener and positions the bar from the option's current value. While the user
 * drags, each progress step is turned into a fraction and formatValue turns that fraction into the
 * displayed text. When the drag ends, the callback receives the option and its report event id.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import app.player.ResourceIds2.Ids
import app.player.ResourceIds2.Layouts
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.utils.ClipMinMaxLabelSeekbar
import com.bilibili.magicasakura.widgets.TintTextView

class ValueSeekBarHolder(itemView: View, val callBack: (DanmakuOption, String) -> Unit) : ItemViewHolder<DanmakuSettingItem>(itemView) {

    /**
     * The thumb layout is used when screenMode is 0 and the full layout for any other value; both
     * holders share the same callback.
     */
    class SeekBarHolderFactory(private val screenMode: Int, private val callBack: (DanmakuOption, String) -> Unit) : ItemDelegate<DanmakuSettingItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<DanmakuSettingItem> {
            return if (screenMode == 0) {
                ValueSeekBarHolder(parent.inflate2(Layouts.bili_live_item_setting_min_max_label_seekbar_thumb), callBack)
            } else {
                ValueSeekBarHolder(parent.inflate2(Layouts.bili_live_item_setting_min_max_label_seekbar_full), callBack)
            }
        }
    }

    override fun bindItem(item: DanmakuSettingItem) {
        itemView.findViewById<TextView>(Ids.tv_opt_desc).apply {
            text = itemView.context.getString(item.titleRes)
        }
        itemView.findViewById<ClipMinMaxLabelSeekbar>(Ids.opt_seek_bar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // The listener reacts only when the bar sits inside a
                        // ClipMinMaxLabelSeekbar; the rate is progress over max, so it runs from 0
                        // at the left end to 1 at the right.
                        if (seekBar?.parent is ClipMinMaxLabelSeekbar) {
                            val rate = progress.toFloat() / seekBar.max
                            itemView.findViewById<TintTextView>(Ids.tv_value).apply {
                                text = formatValue(rate)
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    // The callback runs once per drag, on release, not on every progress step.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        callBack(item.danmuOption, item.reportEventId)
                    }

                })

        // This reverses the mapping in formatValue: for example, maxValue 2, minValue 0.5 and
        // optionValue 1.25 give (1.25 - 2) / (0.5 - 2) = 0.5.
        val value = (item.danmuOption.optionValue - item.maxValue) / (item.minValue - item.maxValue)
        itemView.findViewById<ClipMinMaxLabelSeekbar>(Ids.opt_seek_bar)
                .setProgress(value)
    }

    private fun formatValue(f: Float): String {
        // type 4 falls back to the step value at the lowest position
        val formatValue = if (createFragment.type == 4 && f <= 0f) {
            createFragment.stepValue
        } else {
            // This is a linear map in which fraction 0 gives maxValue and fraction 1 gives
            // minValue.
            createFragment.maxValue + (createFragment.minValue - createFragment.maxValue) * f
        }

        // The value is written back on every progress change, so the option keeps the value last
        // shown.
        createFragment.danmuOption.optionValue = formatValue
        val maxStr = if (createFragment.tipRes == 0) "" else itemView.context
                .getString(createFragment.tipRes)
        var minStr = if (createFragment.descRes == 0) "" else itemView.context
                .getString(createFragment.descRes)
        // A resource id of 0 means there is no end label; otherwise the low end shows the descRes
        // text and the high end shows the tipRes text instead of a number.
        if (f <= 0 && minStr.isNotEmpty()) {
            return minStr
        } else if (f >= 1 && maxStr.isNotEmpty()) {
            return maxStr
        }
        // Type 4 shows a whole number and type 5 scales by 100 first, so 0.35 becomes 35; other
        // types pass the raw value to the format string.
        val strValue = when (createFragment.type) {
            4 -> itemView.context.getString(createFragment.subtitleRes, formatValue.toInt())
            5 -> itemView.context.getString(createFragment.subtitleRes, (formatValue * 100).toInt())
            else -> itemView.context.getString(createFragment.subtitleRes, formatValue)
        }
        return strValue
    }
}
