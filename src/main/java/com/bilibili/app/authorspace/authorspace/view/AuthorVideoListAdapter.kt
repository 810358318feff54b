/*
 * Feeds a RecyclerView with rows for author videos from a list it owns. The list grows by appended
 * pages or is emptied all at once. Each row is inflated by VideoHolder.create. On binding, the
 * row's AuthorVideo goes to VideoHolder.bind, which fills whichever views the layout provides. The
 * row count is the list size, and appendVideos and clearVideos are the only writers, each followed
 * by its matching notify call.
 */
package com.bilibili.app.authorspace.authorspace.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.CountFormatter8
import app.player.ItemAdapter2
import app.player.TimeFormatter3
import app.player.SearchTextUtils
import com.bilibili.app.authorspace.AuthorVideo
import com.bilibili.app.authorspace.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView

class AuthorVideoListAdapter:ItemAdapter2() {

    /**
     * Backs every position the adapter reports; it is private, so changes go through the two
     * methods that also notify the view.
     */
    private val videos:MutableList<AuthorVideo> = mutableListOf()

    /**
     * A null list is ignored. Otherwise the added rows are announced: with 10 stored and 5
     * appended, 5 rows from position 10.
     */
    fun appendVideos(list:List<AuthorVideo>?){
        if (list!=null){
            videos.addAll(list)
            // The start index is computed after addAll, so subtracting the added count gives the
            // old size.
            notifyItemRangeInserted(videos.size-list.size,list.size)
        }
    }

    fun clearVideos(){
        videos.clear()
        // Uses a full refresh rather than a range removal, since every row is gone.
        notifyDataSetChanged()
    }

    override fun newItemViewHolder(parent: ViewGroup, viewType: Int): CallbackViewHolder {
        return VideoHolder.create(parent, this)
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, view: View?) {
        (holder as VideoHolder).bind(videos[position])
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Each view lookup is nullable, so a layout lacking one of these ids leaves that field null
     * and bind skips it.
     */
    class VideoHolder(view: View?, adapter: ItemAdapter2?):CallbackViewHolder(view,adapter) {
        private val cover:ScalableImageView? = view?.findViewById(R.id.cover)
        private val title:TintTextView? = view?.findViewById(R.id.title)
        private val desc:TintTextView? = view?.findViewById(R.id.desc)
        private val playNum:TintTextView? = view?.findViewById(R.id.play_num)
        private val danmakusNum:TintTextView? = view?.findViewById(R.id.danmakus_num)
        private val duration:TextView? = view?.findViewById(R.id.duration)

        companion object VideoHolderFactory{
            fun create(parent:ViewGroup,adapter: ItemAdapter2):VideoHolder{
                return VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_app_layout_author_space_search_video_item,parent,false),adapter)
            }
        }

        fun bind(videoData:AuthorVideo){
            // Stores the bound video on the row view so the data can be read back from the view
            // itself.
            itemView.tag = videoData
            if (cover != null) {
                ImageLoader.getInstance().loadImage(videoData.cover, cover)
            }
            title?.setText(SearchTextUtils.applyKeywordHighlight(itemView.context, videoData.title))
            // ptime is in seconds.
            desc?.setText(TimeFormatter3.formatRelativeTime(itemView.context, videoData.ptime))
            // A missing count is formatted as an empty string instead of failing.
            playNum?.setText(CountFormatter8.formatNumberString(videoData.play ?: ""))
            danmakusNum?.setText(CountFormatter8.formatNumberString(videoData.danmaku ?: ""))
            duration?.setText(videoData.duration)
        }
    }
}
