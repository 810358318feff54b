/*
 * Holder for a title row with no click handling. create inflates the title layout, and bindItem
 * shows the item's text.
 */
package com.bilibili.app.comm.list.widget.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.magicasakura.widgets.TintTextView
import kotlin.LazyThreadSafetyMode
import resources.R

internal class TitleOnlyViewHolder(itemView: View) : BaseListMenuItemHolder<TitleOnlyMenuItem>(itemView) {

    private var currentItem: TitleOnlyMenuItem? = null

    /**
     * The view is looked up lazily on first access and cached, without synchronization.
     */
    private val mText by lazy(LazyThreadSafetyMode.NONE) {
        itemView.findViewById<TintTextView>(R.id.text)
    }

    /**
     * Overrides the base holder to report false for title rows.
     */
    override fun isDividerInset(): Boolean = false

    override fun bindItem(data: TitleOnlyMenuItem) {
        currentItem = data
        mText.text = data.text
    }

    companion object {

        fun create(parent: ViewGroup): TitleOnlyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_pegasus_menu_item_title_only, parent, false)
            return TitleOnlyViewHolder(view)
        }

    }

}
