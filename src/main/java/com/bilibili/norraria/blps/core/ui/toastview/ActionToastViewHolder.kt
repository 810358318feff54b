/*
 * View holder showing a title, an action text and a close icon. Binding wires the two clickable
 * views to listeners that remove the toast through the adapter and then notify its callback.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import res.R

/**
 * 动作消息结构，包括标题、动作文字和关闭按钮
 */
class ActionToastViewHolder(itemView: View) : ToastViewHolder(itemView) {

    private val closeButton = itemView.findViewById<ImageView>(R.id.close)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val actionView: TextView = itemView.findViewById(R.id.action)

    /**
     * Each bind replaces the old listeners, so a recycled holder acts only on its latest toast. A
     * null toast leaves both texts empty.
     */
    override fun bind(toast: LivePlayerToast?, adapter: ToastQueueAdapter?) {
        titleView.text = toast?.title
        actionView.text = toast?.actionTips
        actionView.setOnClickListener(ActionButtonClickListener(toast, adapter))
        closeButton.setOnClickListener(CloseButtonClickListener(toast, adapter))
    }

    companion object {
        fun create(parent: ViewGroup): ToastViewHolder {
            // Inflates without attaching, leaving the RecyclerView to add the view.
            val itemView: View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.live_player_toast_action, parent, false)
            return ActionToastViewHolder(itemView)
        }

    }
}
