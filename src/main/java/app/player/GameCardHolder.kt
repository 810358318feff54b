/*
 * Renders a game operation card in the video detail list and handles its taps. The factory
 * inflates the layout, bindListeners makes this holder the click listener for both the whole item
 * and the optional button, and onClick opens either the button's link or the card's link before
 * reporting the tap to the callback.
 */
package app.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.section.RelatedVideoSection

class GameCardHolder(itemView: View, private val section: Section2, private val callback: VideoActionListener?) :
    VideoDetailViewHolder(itemView), View.OnClickListener {

    companion object {
        @JvmField
        val factory = GameCardFactory()
    }

    class GameCardFactory {
        fun create(parent: ViewGroup, section: Section2, callback: VideoActionListener): GameCardHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_app_list_item_video_detail_operation_game_v1, parent, false)
            return GameCardHolder(root, section, callback)
        }
    }

    override fun bindListeners() {
        itemView.setOnClickListener(this)
        button?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        if (v.id == R.id.button) {
            openUrl(v.context, detail!!.mButton?.uri)
        } else {
            openUrl(v.context, detail!!.mUri)
        }

        // The index comes from casting section to RelatedVideoSection. If the cast or lookup
        // throws, the error is logged and 0 is reported instead, and the last argument tells
        // button taps apart from card taps.
        callback?.onVideoClick(
            detail!!, try {
                (section as RelatedVideoSection).toDetailIndex(position)
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                0
            }, "game", if (v.id == R.id.button) "button" else "card"
        )
    }
}
