/*
 * Renders guard-style chat notices: the adapter sends LiveChatMessage items with styleType 1 or 2
 * here, and create inflates and sets margins on the row before the constructor wires its views.
 * bind lets the base holder store the message and hook its clicks, then tints the LiveGuardMsgView
 * frame by styleType and shows displayText as clickable text.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.GuardResources
import app.player.ResourceIds2
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveGuardMsgView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import android.widget.TextView

/**
 * 大航海相关通知
 */
internal class GuardMsgViewHolder(
    item: View, type: Int, callback: (Long, String, BaseClickableMsg) -> Unit, authorNameClick: (Long) -> Unit
) : MsgViewHolder(item, type, callback, authorNameClick) {
    
    private var guardView: LiveGuardMsgView? = null

    init {
        // The root view passed in must be a LiveGuardMsgView, or the cast that follows throws.
        messageText = item.findViewById(ResourceIds2.Ids.text) as TextView?
        guardView = item as LiveGuardMsgView
    }

    override fun bind(msg: BaseClickableMsg?) {
        super.bind(msg)

        // super.bind has already run, so a non-chat message still keeps its click listener but
        // gets no styling or text.
        if (msg !is LiveChatMessage) return

        //按 styleType 设置背景、描边颜色和锚点图标
        val context = itemView.context
        // Style 2 uses pink with the silver anchor and style 1 uses blue with the gold anchor. Any
        // other value sets nothing, so the view keeps whatever colors it already had.
        if (msg.styleType == 2) {
            guardView?.setBackgroundColor(LiveEventReporter.getColor(context, ResourceIds2.ColorIds.live_pink_light_2))
            guardView?.setBackgroundStrokeColor(LiveEventReporter.getColor(context, ResourceIds2.ColorIds.live_pink_dark_1))
            guardView?.setAnchorDrawable(LiveEventReporter.getDrawable(context, ResourceIds2.DrawableIds.ic_anchor_silver))
        } else if (msg.styleType == 1) {
            guardView?.setBackgroundColor(LiveEventReporter.getColor(context, ResourceIds2.ColorIds.live_blue_light_1))
            guardView?.setBackgroundStrokeColor(LiveEventReporter.getColor(context, ResourceIds2.ColorIds.live_blue_dark_1))
            guardView?.setAnchorDrawable(LiveEventReporter.getDrawable(context, ResourceIds2.DrawableIds.ic_anchor_gold))
        }
        // The link movement method lets clickable spans in displayText receive taps, and the
        // transparent highlight hides the tint drawn on a pressed link.
        messageText?.movementMethod = LinkMovementMethod.getInstance()
        messageText?.highlightColor = Color.TRANSPARENT
        messageText?.text = msg.displayText
    }

    internal companion object {

        fun create(parent: ViewGroup, type: Int, callback: (Long, String, BaseClickableMsg) -> Unit, authorNameClick: (Long) -> Unit): GuardMsgViewHolder {
            val context = parent.context
            val v = LayoutInflater.from(context)
                    .inflate(ResourceIds2.Layouts.bili_app_list_item_live_interaction_msg, parent, false)
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            // This is the adapter-wide type, not the row's view type. For 1 the row gets
            // paddingTiny above and below, and for any other value it gets no vertical margin.
            if (type == 1) {
                params.topMargin = GuardResources.paddingTiny
                params.bottomMargin = GuardResources.paddingTiny
            } else {
                params.topMargin = 0
                params.bottomMargin = 0
            }
            v.layoutParams = params
            return GuardMsgViewHolder(v, type, callback, authorNameClick)
        }
    }

}
