/*
 * Supplies a list row for a failed review load whose reload view passes taps to a ReloadListener.
 * create inflates the layout and hands the listener to the holder, which registers itself as that
 * view's click handler during construction.
 */
package com.bilibili.bangumi.ui.detail.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import app.player.ResourceIds2

class ReviewErrorHolder(itemview: View, ird: ItemAdapter2?, private var listener: ReloadListener?) : CallbackViewHolder(itemview, ird), View.OnClickListener {

    private val tvReload:View by lazy {
        itemview.findViewById<View>(ResourceIds2.Id.tv_reload)
    }

    init {
        // Touching the lazy property here performs the lookup at construction, so the click
        // handler is set before the row is shown.
        tvReload.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // With a null listener the tap does nothing.
        listener?.onRetry()
    }

    interface ReloadListener {
        fun onRetry()
    }

    companion object {
        val layoutId = ResourceIds2.LayoutIds.bangumi_holder_review_error

        fun create(group: ViewGroup?, ird: ItemAdapter2?, listener: ReloadListener?): CallbackViewHolder {
            val view = LayoutInflater.from(group?.context)
                    .inflate(layoutId, group, false)
            return ReviewErrorHolder(view, ird, listener)
        }
    }
}
