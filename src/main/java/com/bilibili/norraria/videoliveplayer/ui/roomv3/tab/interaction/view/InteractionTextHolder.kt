/*
 * Builds and binds the row for a plain interaction message. create picks one of two layouts by
 * view type and passes the same type to the constructor. The constructor casts the inflated root
 * itself to TextView, so both layouts need a TextView as their root. bind runs the base bind
 * first, then enables link clicks and sets the text that matches viewType.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ResourceIds2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg

class InteractionTextHolder(item: View, type: Int, callback: (Long, String, BaseClickableMsg?) -> Unit, authorNameClick: (Long) -> Unit) : MsgViewHolder(item, type, callback, authorNameClick) {

    init {
        // The cast throws ClassCastException if a layout's root is not a TextView.
        messageText = item as TextView
    }

    override fun bind(msg: BaseClickableMsg?) {
        super.bind(msg)

        messageText?.movementMethod = LinkMovementMethod.getInstance()
        messageText?.highlightColor = 0x00000000
        // view type 1 shows the display text, other types the spannable shadow text
        if (viewType == 1) {
            // This branch uses the default buffer type. The other branch forces SPANNABLE. Either
            // falls back to an empty string on null.
            messageText?.text = msg?.displayText ?: ""
        } else {
            messageText?.setText(msg?.shadowText ?: "", TextView.BufferType.SPANNABLE)
        }
    }

    companion object {

        fun create(parent: ViewGroup, viewType: Int, callback: (Long, String, BaseClickableMsg?) -> Unit, authorNameClick: (Long) -> Unit): InteractionTextHolder {
            val inflater = LayoutInflater.from(parent.context)
            // view type 1 uses the plain message layout, other types the in-player layout
            return if (viewType == 1) {
                InteractionTextHolder(inflater.inflate(ResourceIds2.Layouts.live_bili_interaction_item_msg, parent, false), viewType, callback, authorNameClick)
            } else {
                InteractionTextHolder(inflater.inflate(ResourceIds2.Layouts.live_bili_interaction_item_msg_in_player, parent, false), viewType, callback, authorNameClick)
            }
        }
    }
}
