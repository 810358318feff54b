/*
 * Binds a plain quality row: a TextView root showing the entry's description, empty for a null
 * entry, with its selected state mirroring isSelected.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.R
import com.bilibili.lib.media.resource.PlayIndex

internal class PlainItemHolder private constructor(private val mTextView: TextView) :
    RecyclerView.ViewHolder(mTextView) {

    companion object {
        fun create(parent: ViewGroup): PlainItemHolder {
            val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bplayer_quality_item_normal, parent, false) as TextView
            return PlainItemHolder(textView)
        }
    }

    fun bind(playIndex: PlayIndex?, isSelected: Boolean) {
        mTextView.text = if (playIndex != null) playIndex.description else ""
        mTextView.isSelected = isSelected
    }
}
