/*
 * Keeps one quality row highlighted. setQualities replaces the list and the selected value,
 * binding marks the matching row, and a click moves the highlight and forwards the item.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ResourceIds2

/**
 * Lists the selectable qualities and reports the clicked one.
 */
class QualityAdapter(private val clickListener: PlayerStateListener) : RecyclerView.Adapter<QualityViewHolder>() {

    /**
     * The adapter's own copy of the caller's list, cleared and refilled by setQualities.
     */
    private val qualities: ArrayList<QualityItem> = ArrayList()
    private var selectedQuality: String? = null
    /**
     * Text view currently shown as selected, remembered so that a click can unselect it without
     * rebinding.
     */
    private var selectedView: View? = null

    fun getClickListener(): PlayerStateListener {
        return this.clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(ResourceIds2.Layouts.live_bili_quality_item, parent, false)
        return QualityViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (this.qualities.isEmpty()) 0 else this.qualities.size
    }

    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
        val item = this.qualities[position]

        holder.getQualityText()?.let {
            it.text = item.getDesc()
        }

        holder.getQualityText()?.let {
            // The item is stored as the view's tag so the click handler can read it back.
            it.tag = item
        }

        // Selection is matched by value string equality, so only rows whose item value equals
        // selectedQuality are highlighted.
        if (item.getValue() == this.selectedQuality) {
            holder.getQualityText()?.let {
                it.isSelected = true
            }
            this.selectedView = holder.getQualityText()
        } else {
            holder.getQualityText()?.let {
                it.isSelected = false
            }
        }

        holder.getQualityText()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clicking the row that is already selected does nothing. Otherwise the highlight
                // moves, the stored value updates and the listener gets the item.
                if (!view.isSelected) {
                    selectedView?.isSelected = false
                    selectedView = view
                    selectedView?.isSelected = true
                    selectedQuality = (view.getTag() as QualityItem).getValue()
                    getClickListener().onStateChanged(view.getTag() as QualityItem)
                }
            }
        })
    }


    fun setQualities(data: ArrayList<QualityItem>, selectedValue: String) {
        this.qualities.clear()
        this.qualities.addAll(data)
        this.selectedQuality = selectedValue
        this.notifyDataSetChanged()
    }
}
