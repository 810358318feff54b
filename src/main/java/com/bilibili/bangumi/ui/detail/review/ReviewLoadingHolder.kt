/*
 * Supplies a list row shown while reviews load; it binds no data, so the holder only carries the
 * loading layout that the companion's create inflates.
 */
package com.bilibili.bangumi.ui.detail.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import app.player.ResourceIds2

class ReviewLoadingHolder(itemview: View, ird: ItemAdapter2?) : CallbackViewHolder(itemview, ird) {

    companion object {
        val layoutId = ResourceIds2.LayoutIds.bangumi_holder_review_loading

        fun create(group: ViewGroup?, ird: ItemAdapter2?): CallbackViewHolder {
            // The parent supplies layout parameters only; passing false leaves attaching the view
            // to the list.
            val view = LayoutInflater.from(group?.context)
                    .inflate(layoutId, group, false)
            return ReviewLoadingHolder(view, ird)
        }
    }
}
