/*
 * Shows a fixed set of text emoticons from a string-array resource in a five-column GridView.
 * createView must run before onViewCreated because mGridView is lateinit and is only assigned
 * there. A tap sends the item's string and its position to the panel's emoticonClickListener, if
 * one is set. The adapter shows each item on a single centred line and picks a smaller text size
 * for longer strings.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.R

class TextEmoticonArrayView(bizType: String) : EmoticonPanel(bizType) {
    private lateinit var mGridView: GridView

    override fun createView(context: Context): View {
        this.mGridView = GridView(context)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.mGridView.layoutParams = lp
        return this.mGridView
    }

    override fun onViewCreated(view: View) {
        val texts = this.context.resources.getStringArray(R.array.emoticon_text_emoticon)
        this.mGridView.adapter = TextEmoticonArrayAdapter(this.context, android.R.layout.simple_list_item_1, texts, this, texts)
        this.mGridView.numColumns = 5
        this.mGridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The item is the array string itself, so the listener gets exactly the resource
                // text; a tap does nothing when no listener is set.
                val text = parent.getItemAtPosition(position) as String
                if (emoticonClickListener != null) {
                    emoticonClickListener!!.onEmoticonClick(text, position)
                }
            }
        }
    }

    class TextEmoticonArrayAdapter(context: Context, resource: Int, objects: Array<String>, private val view: TextEmoticonArrayView, private val texts: Array<String>) : ArrayAdapter<String>(context, resource, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The cast holds because android.R.layout.simple_list_item_1 inflates a TextView as
            // its root.
            val view = super.getView(position, convertView, parent) as TextView
            view.setSingleLine()
            view.setPadding(0, 0, 0, 0)
            view.gravity = Gravity.CENTER
            // Text size shrinks with length in sp. For example, a 9-character string gets
            // 8sp, a 7-character one 10sp, and anything up to 6 characters 12sp.
            if (getItem(position)!!.length > 8) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f)
            } else if (getItem(position)!!.length > 6) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            }
            return view
        }
    }
}
