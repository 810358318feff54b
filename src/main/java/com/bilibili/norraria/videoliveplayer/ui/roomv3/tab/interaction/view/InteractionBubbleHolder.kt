/*
 * Builds and binds the list row for a bubble-style interaction message. create inflates the blue
 * bubble layout and passes it to the constructor, which finds the text view and stores it in
 * messageText. bind runs the base bind first and then fills that view.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ResourceIds2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg

class InteractionBubbleHolder(item: View, type: Int, callback: (Long, String, BaseClickableMsg?) -> Unit, authorNameClick: (Long) -> Unit)
    : MsgViewHolder(item, type, callback, authorNameClick) {

    init {
        messageText = item.findViewById(ResourceIds2.Ids.text)
    }

    override fun bind(msg: BaseClickableMsg?) {
        super.bind(msg)

        // Link movement lets clickable spans in the text take taps, and the fully transparent
        // highlight hides the tint on a pressed span.
        messageText?.movementMethod = LinkMovementMethod.getInstance()
        messageText?.highlightColor = 0x00000000

        // A null message or null displayText shows an empty string.
        messageText?.setText(msg?.displayText ?: "", TextView.BufferType.SPANNABLE)
    }

    companion object {
        fun create(parent: ViewGroup, viewType: Int, callback: (Long, String, BaseClickableMsg?) -> Unit, authorNameClick: (Long) -> Unit): InteractionBubbleHolder {
            val inflater = LayoutInflater.from(parent.context)
            return InteractionBubbleHolder(inflater.inflate(ResourceIds2.Layouts.bili_app_list_item_live_interaction_bubble_blue_msg, parent, false), viewType, callback, authorNameClick)
        }
    }
}
