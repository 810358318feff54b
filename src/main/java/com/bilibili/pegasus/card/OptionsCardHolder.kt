/*
 * Renders an options card: a title, a close control, a wrapping grid of tappable option tags and a
 * button that reports the chosen tags. The selection lives on the bound item, as a selected flag
 * on each Option and a list of selected positions, so it survives rebinding. A tag tap restyles
 * the tag in its own view holder, then the callback updates the item and the button. The button
 * reacts only while some position is selected.
 */
package com.bilibili.pegasus.card

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.list.widget.FlowLayoutManager
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.OptionsItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import common.R
import app.player.dpToPx
import app.player.findView
import tv.danmaku.bili.widget.VectorTextView

class OptionsCardHolder(
        itemView: View
) : BaseCardHolder<OptionsItem>(itemView) {
    companion object {
        /**
         * 12dp converted to pixels once in the companion and shared by every holder, used as both
         * gaps of the flow layout.
         */
        private val itemSpacingPx: Int = 12f.dpToPx()
    }

    private val titleView: TintTextView = findView(R.id.title)
    private val closeView: VectorTextView = findView(R.id.close)
    private val recyclerView: RecyclerView = findView(R.id.recycler_view)
    private val refreshView: TintTextView = findView(R.id.refresh)

    /**
     * The callback reads the holder's data when the tap happens, so it acts on the item bound at
     * that moment. A position outside optionList, such as -1, makes getOrNull return null and
     * leaves the model unchanged.
     */
    private val optionsAdapter: OptionsCardHolder.OptionsAdapter = OptionsCardHolder.OptionsAdapter(
            { position ->
                data.optionList?.getOrNull(position)?.let {
                    it.selected = !it.selected
                    if (it.selected) {
                        // Adding only when the flag turns on and removing when it turns off keeps
                        // each position listed at most once, in tap order, as long as flags and
                        // list start in step.
                        data.selectecdInterestList.add(position)
                    } else {
                        data.selectecdInterestList.remove(position)
                    }
                    updateRefreshButton()
                }

            }
    )

    init {
        closeView.setOnClickListener {
            actionHelper?.reportCloseDislike(this@OptionsCardHolder)
        }
        refreshView.setOnClickListener {
            if (data.optionList?.isNotEmpty() == true) {
                // One slot per selected position; a slot without usable text stays null
                val texts = arrayOfNulls<String>(data.selectecdInterestList.size)
                // Slots follow selection order, so taps on position 2 (text B) then position 0
                // (text A) send "B,A".
                data.selectecdInterestList.forEachIndexed { index, position ->
                    val text = data.optionList?.getOrNull(position)?.text
                    if (text != null && text.isNotBlank()) {
                        texts[index] = text
                    }
                }
                actionHelper?.reportInterestClick(this@OptionsCardHolder, texts.joinToString(","))
            }
        }
        recyclerView.layoutManager = FlowLayoutManager(1, 1, 3, horizontalSpacing = itemSpacingPx, verticalSpacing = itemSpacingPx)
        recyclerView.adapter = optionsAdapter
    }


    override fun bindData() {
        titleView.text = data.title
        // The option list is built only on an item's first bind and stored on it, so later binds
        // keep the selection flags. Null and blank strings are dropped, e.g. ["a", "", null, "b"]
        // gives two options.
        if (data.optionList == null) {
            data.optionList = mutableListOf()
            data.options?.forEach { item ->
                item?.takeIf { it.isNotBlank() }?.also {
                    data.optionList?.add(OptionsItem.Option(it))
                }
            }
        }
        refreshView.text = data.descButton?.text
        optionsAdapter.setOptions(data.optionList)
        updateRefreshButton()
    }

    private fun updateRefreshButton() {
        if (!data.selectecdInterestList.isEmpty()) {
            refreshView.setTextColorById(R.color.theme_color_secondary)
            refreshView.setCompoundDrawableTintsById(0, 0, R.color.theme_color_secondary, 0)
            refreshView.isClickable = true
        } else {
            refreshView.setTextColorById(R.color.daynight_color_text_supplementary_light)
            refreshView.setCompoundDrawableTintsById(0, 0, R.color.daynight_color_text_supplementary_light, 0)
            // Setting the click listener in init made the view clickable, so this line is what
            // keeps it from reacting until a tag is chosen.
            refreshView.isClickable = false
        }
    }

    private class OptionsAdapter(
            private val callback: (Int) -> Unit
    ) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {
        /**
         * Holds the same Option objects as the item, replaced wholesale by setOptions, so
         * bindOption reads the model's selected flags.
         */
        private var items: MutableList<OptionsItem.Option> = mutableListOf()
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            items.getOrNull(position)?.also {
                holder.bindOption(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_options_child, parent, false), callback)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces the items; null or empty clears what is shown.
         */
        fun setOptions(itemList: List<OptionsItem.Option>?) {
            items.clear()
            if (itemList != null) {
                items.addAll(itemList)
            }
            notifyDataSetChanged()
        }

        class OptionViewHolder(
                itemView: View,
                callback: (Int) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            private val tagView: TintTextView = findView(R.id.tag)

            init {
                // The tag is restyled from its current view state first; the callback then updates
                // the model using this holder's adapter position.
                itemView.setOnClickListener { v ->
                    applySelected(!tagView.isSelected)
                    callback(adapterPosition)
                }
            }

            fun bindOption(item: OptionsItem.Option) {
                tagView.text = item.text
                applySelected(item.selected)
            }

            private fun applySelected(selected: Boolean) {
                tagView.isSelected = selected
                tagView.setTextColorById(if (selected) {
                    R.color.daynight_color_text_button_white
                } else {
                    R.color.daynight_color_text_title
                })
            }
        }
    }
}
