/*
 * Holds one interaction message drawn as a yellow bubble. Factory.create inflates the bubble
 * layout and builds the holder, and the holder points messageText at R.id.text. On every bind the
 * message text is made tappable and filled with the message's display text.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.view


import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view.MsgViewHolder
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg

class InteractionBubbleViewHolder(
    item: View,
    screenMode: Int,
    callback: (uid: Long, reportTag: String, clickableMsg: BaseClickableMsg) -> Unit,
    authorNameClick: (uid: Long) -> Unit
) : MsgViewHolder(item, screenMode, callback, authorNameClick) {


    init {
        // messageText is set here, in init, so it exists before the base bind and this bind use
        // it.
        messageText = itemView.findViewById<TextView>(R.id.text)
    }

    override fun bind(msg: BaseClickableMsg?) {
        super.bind(msg)

        // LinkMovementMethod passes taps to clickable spans in the text, and the transparent
        // highlight hides the colour flash on tap.
        messageText?.movementMethod = LinkMovementMethod.getInstance()
        messageText?.highlightColor = Color.TRANSPARENT
        // SPANNABLE keeps the message's spans, so the links still work; a null message shows empty
        // text.
        messageText?.setText(msg?.displayText ?: "", TextView.BufferType.SPANNABLE)
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            screenMode: Int,
            callback: (uid: Long, reportTag: String, clickableMsg: BaseClickableMsg) -> Unit,
            authorNameClick: (uid: Long) -> Unit
        ): InteractionBubbleViewHolder {
            val contentView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_app_list_item_live_interaction_bubble_yellow_msg, parent, false)

            return InteractionBubbleViewHolder(contentView, screenMode, callback, authorNameClick)
        }
    }

}
