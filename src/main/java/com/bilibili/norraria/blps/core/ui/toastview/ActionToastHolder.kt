/*
 * Shows a toast row with a title, an action label and a close button, in two stages. In stage one
 * the title carries the stage-one prefix and the action is visible. After the action is clicked,
 * showingResult is set, the action is hidden, the stage-two text appears and the toast's callback
 * is told. Result-text toasts skip all this and show only their title. The close button removes
 * the toast through the adapter.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import player.ResourceIds

class ActionToastHolder(itemView: View) : ToastViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): ToastViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(ResourceIds.layout.live_player_toast_action, parent, false)
            return ActionToastHolder(itemView)
        }

        /**
         * Plain concatenation, for example prefix "p" and des "d" give "pd".
         */
        fun joinPrefix(prefix: String, des: String): String {
            return prefix + des
        }

        /**
         * The prefix becomes part of the format pattern, so it must hold no % sequences; "p", "d"
         * gives "pd...", or "pd" with ellipsis off.
         */
        fun formatWithEllipsis(prefix: String, des: String, ellipsisEnable: Boolean = true): String {
            val ellipsis = if (ellipsisEnable) "..." else ""
            return String.format("$prefix%s$ellipsis", des)
        }
    }

    /**
     * Marks the stage-two (result) state. It is cleared only when a different toast is bound, so
     * rebinding the same toast keeps its stage.
     */
    private var showingResult = false
    private var currentToast: LivePlayerToast? = null
    private var closeButton: ImageView = itemView.findViewById(ResourceIds.id.close)
    private var titleView: TextView = itemView.findViewById(ResourceIds.id.title)
    private var actionView: TextView = itemView.findViewById(ResourceIds.id.action)
    private var stage1Prefix = ""
    private var stage2Prefix = ""

    init {
        stage1Prefix = itemView.context.getString(ResourceIds.string.live_player_switch_quality_toast_action_stage1_prefix)
        stage2Prefix = itemView.context.getString(ResourceIds.string.live_player_switch_quality_toast_action_stage2_prefix)
    }

    override fun bind(item: LivePlayerToast?, adapter: ToastQueueAdapter?) {
        // Result-text toasts hide both controls and leave currentToast unchanged, so the next
        // action toast bound is still compared with the previous one.
        if (item?.type == LivePlayerToast.ToastType.LIVEPLAYER_SQ_RESULT_TEXT) {
            closeButton.visibility = View.GONE
            actionView.visibility = View.GONE
            showingResult = true
            item?.title?.let {
                titleView.text = it
            }
        } else {
            // LivePlayerToast does not override equals, so this compares instances.
            if (currentToast != item) {
                currentToast = item
                showingResult = false
            }
            item?.let {
                // A toast already shown uses its title or actionText as is. On first display the
                // prefixed forms are built from the title.
                if (it.isShown) {
                    titleView.text = if (!showingResult) it.title else it.actionText
                } else {
                    it.title?.let {
                        titleView.text = if (!showingResult)
                            joinPrefix(stage1Prefix, it)
                        else
                            formatWithEllipsis(stage2Prefix, it)
                    }
                }
            }
            // In the result stage the visibilities are left alone, so an action hidden by a click
            // stays hidden.
            if (!showingResult) {
                closeButton.visibility = View.VISIBLE
                actionView.visibility = View.VISIBLE
                actionView.requestLayout()
            }
            // The listeners are rebound on every bind so that they act on the item and adapter
            // given this time.
            closeButton.setOnClickListener(ToastClickListener(item, adapter))
            actionView.text = item?.actionTips
            actionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionView.visibility = View.GONE
                    showingResult = true
                    // Raises the toast's duration once the action is clicked.
                    item?.duration = 4000000L
                    item?.let {
                        if (it.isShown) {
                            titleView.text = it.actionText
                        } else {
                            it.title?.let {
                                titleView.text = formatWithEllipsis(stage2Prefix, it)
                            }
                        }
                    }
                    // The callback runs after the title has switched, with ACTION_CLICK as the
                    // action.
                    item?.callback?.let {
                        it.onAction(LivePlayerToast.ToastCallback.ACTION_CLICK)
                    }
                }
            })
        }
    }

    /**
     * Does nothing unless both the toast and the adapter are non-null.
     */
    private class ToastClickListener(
        private val toast: LivePlayerToast?,
        private val adapter: ToastQueueAdapter?
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (toast != null && adapter != null) {
                adapter.removeToast(toast)
            }
        }
    }
}
