/*
 * Binds a quality row from the login-specific layout, showing the entry's description and
 * selection state; a null entry yields empty text.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import com.bilibili.lib.media.resource.PlayIndex

internal class LoginItemHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): LoginItemHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bplayer_quality_item_login, parent, false)
            return LoginItemHolder(view)
        }
    }

    /**
     * Looked up once at construction from the inflated row, which must contain this id.
     */
    private val textView: TextView = itemView.findViewById(R.id.textView)

    fun bind(playIndex: PlayIndex?, isSelected: Boolean) {
        textView.text = if (playIndex != null) playIndex.description else ""
        textView.isSelected = isSelected
    }
}
