/*
 * Feeds an action sheet's item list into a RecyclerView. Each row is a bare TextView styled once
 * by ActionSheetViewHolder when created. The row is then bound with the bean's item color, the
 * title at its position and the shared click listener. Assigning actionSheetBean refreshes the
 * whole list.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ActionSheetAdapter(
    private val darkMode: Boolean,
    private val resize: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: ((Int) -> Unit)? = null
    /**
     * Every assignment, including null or the same bean again, triggers a full
     * notifyDataSetChanged. Changing the item list inside a bean that is already assigned does
     * not.
     */
    var actionSheetBean: ActionSheetBean? by object :
        ObservableProperty<ActionSheetBean?>(null) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: ActionSheetBean?,
            newValue: ActionSheetBean?
        ) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns ActionSheetViewHolder instances.
        bindItem(holder as ActionSheetViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = createItemViewHolder(parent, viewType)

    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ActionSheetViewHolder {
        // viewType is ignored, so every row is the same plain TextView.
        val item = TextView(parent.context)

        return ActionSheetViewHolder(
            item
        ).apply {
            applyStyle(darkMode, resize)
        }
    }

    /**
     * A null bean or a null item list counts as zero rows.
     */
    override fun getItemCount(): Int = actionSheetBean?.itemList?.size ?: 0

    fun bindItem(holder: ActionSheetViewHolder, position: Int) {
        // A missing title falls back to an empty string. The listener is captured at bind time, so
        // a listener set later reaches a row only after that row rebinds.
        holder.bind(
            actionSheetBean?.itemColor,
            actionSheetBean?.itemList?.getOrNull(position) ?: "",
            itemClickListener
        )
    }
}
