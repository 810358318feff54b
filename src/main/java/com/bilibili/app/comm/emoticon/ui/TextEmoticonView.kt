/*
 * Shows a text-only emoticon package in a four-column RecyclerView grid. bind creates the adapter
 * and must run before onPackageLoaded, which pushes the loaded emotes into it. The adapter keeps
 * its own copy of the emotes and renders each one's name. A tap sends the name and its index in
 * that copy to mOnEmoticonClickListener.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail

internal class TextEmoticonView(context: Context) : EmoticonPackageView(context) {
    private var adapter: TextEmoticonAdapter? = null

    override fun bind(context: Context, emoticonPackage: EmoticonPackage, bizType: String) {
        super.bind(context, emoticonPackage, bizType)
        this.adapter = TextEmoticonAdapter()
        this.mRecycler.layoutManager = GridLayoutManager(context, 4)
        this.mRecycler.adapter = adapter
    }

    override fun onPackageLoaded(data: EmoticonPackageDetail) {
        // Throws if the package loads before bind has created the adapter.
        this.adapter!!.updateEmotes(data.emotes)
    }

    private inner class TextEmoticonAdapter : EmoticonPackageView.EmoticonAdapter<TextEmoticonAdapter.TextEmoticonHolder>(), View.OnClickListener {

        private val emotes = ArrayList<Emote>()

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TextEmoticonHolder {
            val inflater = LayoutInflater.from(viewGroup.getContext())
            // With a null parent, the layout_* attributes on the item layout's root are not
            // applied.
            val view = inflater.inflate(R.layout.emoticon_list_item_text_emoticon, null, false)
            return TextEmoticonHolder(view)
        }

        override fun onBindViewHolder(holder: TextEmoticonHolder, position: Int) {
            if (position >= 0 && position < this.emotes.size) {
                val emote = this.emotes[position]
                // A nameless emote gets a blank cell that cannot be tapped; the tag and listener
                // are cleared because recycled holders may still carry them from an earlier emote.
                if (!TextUtils.isEmpty(emote.name)) {
                    holder.textView.text = emote.name
                    holder.itemView.tag = emote
                    holder.itemView.setOnClickListener(this)
                } else {
                    holder.textView.text = null
                    holder.itemView.tag = null
                    holder.itemView.setOnClickListener(null)
                }
            }
        }

        override fun getItemCount(): Int {
            return this.emotes.size
        }

        override fun updateEmotes(emotes: List<Emote>) {
            // An empty list is ignored, so the previous emotes stay on screen and the grid cannot
            // be cleared through this method.
            if (!emotes.isEmpty()) {
                this.emotes.clear()
                this.emotes.addAll(emotes)
                notifyDataSetChanged()
            }
        }

        override fun onClick(v: View) {
            // The tag is always set whenever the listener is, so it is non-null here; indexOf
            // returns the first equal emote, so duplicates report the earliest index.
            val emoticon = v.tag as Emote
            mOnEmoticonClickListener?.onEmoticonClick(emoticon.name, this.emotes.indexOf(emoticon))
        }

        internal inner class TextEmoticonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textView: TextView
                private set

            init {
                this.textView = itemView.findViewById<TextView>(R.id.emoticon)
            }
        }
    }

    companion object
}
