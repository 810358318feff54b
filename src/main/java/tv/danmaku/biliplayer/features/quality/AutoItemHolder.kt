/*
 * Binds the automatic-quality row of a quality list: its label reads the auto string, plus the
 * default entry's description in parentheses when the row is selected and that description is
 * non-empty.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.R
import com.bilibili.lib.media.resource.PlayIndex
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper

internal class AutoItemHolder private constructor(private val textView: TextView) :
    RecyclerView.ViewHolder(textView) {

    companion object {
        fun create(parent: ViewGroup): AutoItemHolder {
            val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bplayer_quality_item_normal, parent, false) as TextView
            return AutoItemHolder(textView)
        }
    }

    fun bind(defaultDef: PlayIndex?, selectedDef: PlayIndex?, isSelected: Boolean) {
        val normalText = textView.getResources().getString(R.string.player_quality_switch_mode_auto1)
        val description = if (selectedDef != null) PlayerAdapterHelper.getDescription(selectedDef) else "1080P+"
        val normalTextReal = "$normalText ($description)"

        // Fixes a minimum width from the widest label this row can take, using selectedDef's
        // description or the literal 1080P+ when it is null, so the row does not shrink when the
        // suffix is dropped; the extra pixel absorbs truncation of the measured float.
        textView.setMinWidth(textView.paint.measureText(normalTextReal).toInt() + 1)

        val autoText = textView.getResources()
            .getString(R.string.player_quality_switch_mode_auto1)
        var text = autoText
        val description1 = PlayerAdapterHelper.getDescription(defaultDef)
        if (isSelected && !TextUtils.isEmpty(description1)) {
            text = "$autoText ($description1)"
        }

        textView.setText(text)
        textView.setSelected(isSelected)
    }
}
