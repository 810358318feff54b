/*
 * Backs the interaction message list with a LinkedList that grows only at the end and is trimmed
 * from the front. getItemViewType maps each message's styleType to one of four holder kinds,
 * onCreateViewHolder builds that holder, and onBindViewHolder hands it the message at its adapter
 * position. Attach and detach events start and stop each holder's shimmer. Every list change here
 * is followed by the matching notify call, so RecyclerView stays in step.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.view.InteractionBubbleViewHolder
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import java.util.LinkedList

internal class InteractionAdapter(
    private val viewType: Int,
    private val callback: (Long, String, BaseClickableMsg?) -> Unit,
    private val authorNameClick: (Long) -> Unit
) : RecyclerView.Adapter<MsgViewHolder>() {

    /**
     * getMessages returns this same list, so changes made through that reference send no notify
     * calls.
     */
    private val messages = LinkedList<BaseClickableMsg>() //监听刷新的数组

    fun getMessages(): LinkedList<BaseClickableMsg> {
        return messages
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
        // The viewType argument picks the holder class, but every holder receives the adapter's
        // own viewType. Unknown values fall back to the text holder.
        return when (viewType) {
            0 -> InteractionTextHolder.create(parent, this.viewType, callback, authorNameClick)
            1 -> GuardMsgViewHolder.create(parent, this.viewType, callback, authorNameClick)
            2 -> InteractionBubbleViewHolder.create(parent, this.viewType, callback, authorNameClick)
            3 -> InteractionBubbleHolder.create(parent, this.viewType, callback, authorNameClick)
            else -> InteractionTextHolder.create(parent, this.viewType, callback, authorNameClick)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val msg = getMessage(position)

        // Example: styleType 2 maps to 1 (guard holder), 3 maps to 2 and 4 maps to 3. Non-chat
        // messages and styles of zero, below zero or any other value all map to 0, the text
        // holder.
        if (msg !is LiveChatMessage) return 0

        if (msg.styleType > 0) {
            return when (msg.styleType) {
                1, 2 -> 1
                3 -> 2
                4 -> 3
                else -> 0
            }
        }
        return 0
    }

    override fun onBindViewHolder(holder: MsgViewHolder, i: Int) {
        when (holder) {
            is InteractionTextHolder -> {
                // The message is looked up by holder.adapterPosition, not by i. An out-of-range index binds
                // null.
                holder.bind(getMessage(holder.adapterPosition))
            }
            is GuardMsgViewHolder -> {
                holder.bind(getMessage(holder.adapterPosition))
            }
            is InteractionBubbleHolder -> {
                holder.bind(getMessage(holder.adapterPosition))
            }
            is InteractionBubbleViewHolder -> {
                holder.bind(getMessage(holder.adapterPosition))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: MsgViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs on each attach, so a recycled row restarts the shimmer for the message it now
        // shows.
        holder.refreshAnchor()
    }

    override fun onViewDetachedFromWindow(holder: MsgViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetached()
    }

    /**
     * Returns null for any index outside 0..size-1, such as RecyclerView's NO_POSITION of -1.
     */
    private fun getMessage(i: Int): BaseClickableMsg? {
        val size = messages.size
        return if (i < 0 || size <= i)
            null
        else
            messages[i]
    }

    fun addMessage(msg: BaseClickableMsg) {
        // The old size is the index where the new item lands, so it is read before add.
        val itemPostion = messages.size
        messages.add(msg)
        notifyItemInserted(itemPostion)
    }

    fun addMessages(list: List<BaseClickableMsg>?) {
        // A null or empty list returns early, so no empty range insert is sent.
        if (list.isNullOrEmpty()) return
        val position = messages.size
        messages.addAll(list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * 消息数超过 MAX_MSG_COUNT 时移除最早的消息
     */
    fun trimMessages() {
        try {
            // Example: with 230 messages, the first 30 are removed and the newest 200 stay, then
            // notifyItemRangeRemoved(0, 30) is called. Exceptions are reported and logged, not rethrown.
            var listLen = messages.size
            if (listLen > MAX_MSG_COUNT) {
                val left = listLen - 200
                for (i in 0 until left) {
                    messages.removeFirst()
                }
                // Since left is listLen minus 200 and MAX_MSG_COUNT is 200, this gives the same
                // count that was removed, which the range notification needs.
                listLen -= MAX_MSG_COUNT
                notifyItemRangeRemoved(0, listLen)
            }
        } catch (tr: Exception) {
            LiveEventReporter.reportCommonEvent("interaction_trim_msg_exception")
            LiveLog.logError(TAG, tr) { " trim msg error " }
        }
    }


    fun clearMessages(){
        messages.clear()
        // A full refresh is used because every position disappears at once.
        notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "LiveInteractionAdapterV3"
        private const val MAX_MSG_COUNT = 200
    }
}
