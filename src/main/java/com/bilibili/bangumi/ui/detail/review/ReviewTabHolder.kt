/*
 * Holds a row of two tabs that act as an exclusive pair. The short tab starts selected. A click on
 * the unselected tab swaps both selected states and reports position 1 (short) or 2 (long) to the
 * optional TabSelectListener. Holders are built through the Factory companion, which inflates the
 * layout without attaching it to the parent.
 */
package com.bilibili.bangumi.ui.detail.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import app.player.ResourceIds2

class ReviewTabHolder(itemview: View, private var tabSelectListener: TabSelectListener?,
                      adapterCallback: ItemAdapter2?) : CallbackViewHolder(itemview, adapterCallback), View.OnClickListener {

    /**
     * Lookups are lazy, but init touches both views, so they resolve while the holder is built.
     */
    private val shortTabLazy = lazy { itemview.findViewById<TextView>(ResourceIds2.Id.tab_short) }
    private val tvTabShort by shortTabLazy

    private val longTabLazy = lazy { itemview.findViewById<TextView>(ResourceIds2.Id.tab_long) }
    private val tvTabLong by longTabLazy

    init {
        tvTabShort.isSelected = true
        tvTabShort.setOnClickListener(this)
        tvTabLong.setOnClickListener(this)
    }

    /**
     * A click on the tab that is already selected does nothing, so the listener fires only on a
     * real change. Any view other than the short tab counts as the long tab.
     */
    override fun onClick(v: View) {
        if (v == tvTabShort) {
            if (!tvTabShort.isSelected){
                tvTabShort.isSelected = true
                tvTabLong.isSelected = false
                tabSelectListener?.onTabSelected(1)
            }
        } else {
            if (!tvTabLong.isSelected){
                tvTabShort.isSelected = false
                tvTabLong.isSelected = true
                tabSelectListener?.onTabSelected(2)
            }
        }
    }

    companion object Factory {
        val layoutId = ResourceIds2.Layout.bangumi_holder_review_tab

        fun createHolder(group: ViewGroup?,
                         listener: TabSelectListener?,
                         adapterCallback: ItemAdapter2?): CallbackViewHolder {
            // attachToRoot is false, so the parent can add the returned view itself.
            val view = LayoutInflater.from(group?.context)
                    .inflate(layoutId, group, false)
            return ReviewTabHolder(view, listener, adapterCallback)
        }
    }

    interface TabSelectListener {
        fun onTabSelected(position: Int)
    }
}
