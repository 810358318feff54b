/*
 * Shows one video search result in a list row and routes taps on it. bind stores the item and
 * fills the title, duration, play and danmaku counts and cover. One click listener is attached to
 * both the row and the more button in init, and it reads the stored item, so taps before the first
 * bind do nothing. The more button opens a floating menu with a watch-later entry; a tap elsewhere
 * opens the video's uri and reports the click with the row's adapter position.
 */
package com.bilibili.search.converge

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.player.CountFormatter4
import app.player.SearchRes.ResIds
import app.player.SearchRes.ResStrings
import app.player.SearchTextUtils
import app.player.SearchUiUtils
import app.player.TimeUtils2
import com.bilibili.app.comm.list.common.widget.ListMenus
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.search.SearchRouter
import com.bilibili.search.SearchReporter
import com.bilibili.search.SearchUriBuilder
import com.bilibili.search.SpmUri
import com.bilibili.search.api.SearchVideoItem

class SearchVideoViewHolder(itemView: View, adapter: ConvergeVideoAdapter?) : ConvergeViewHolder(itemView, adapter) {

    /**
     * Set by bind and read by the click listener; null until the first bind.
     */
    private var video: SearchVideoItem? = null

    private val cover: ScalableImageView = itemView.findViewById(ResIds.cover)
    private val duration: TextView = itemView.findViewById(ResIds.duration)
    private val title: TextView = itemView.findViewById(ResIds.title)
    private val playNum: TextView = itemView.findViewById(ResIds.play_num)
    private val danmakusNum: TextView = itemView.findViewById(ResIds.danmakus_num)
    private val moreButton: View = itemView.findViewById(ResIds.more)

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val context = view.context
            val video = this@SearchVideoViewHolder.video
            if (video != null) {
                // The row and the more button share this listener, so the view id decides which
                // action runs.
                if (view.id == ResIds.more) {
                    ListMenus.showFloatMenu(context, view, arrayListOf(
                        ListMenus.createWatchLaterItem(context,
                            SearchUiUtils.getStringOrDefault(context, ResStrings.search_result_page),
                            video.param)
                    ))
                } else {
                    // An empty uri skips navigation, but the click is still reported below.
                    if (!TextUtils.isEmpty(video.uri)) {
                        // The track id is added to the item's uri first, then a fixed spm id is
                        // appended before routing.
                        SearchRouter.openUri(context,
                            SpmUri.appendSpmid(SearchUriBuilder.buildOtherUri(video.uri, video.trackId), "search.search-result.0.0"))
                    }
                    // adapterPosition is read at click time, so it reflects the row's current
                    // place in the adapter.
                    SearchReporter.reportVideoClick(adapterPosition, getFragment()?.currentItem(), video)
                }
            }
        }
    }

    init {
        itemView.setOnClickListener(clickListener)
        moreButton.setOnClickListener(clickListener)
    }

    fun bind(video: SearchVideoItem) {
        this.video = video
        title.text = SearchTextUtils.stripKeywordTags(video.title)
        duration.text = TimeUtils2.formatDurationSeconds(video.duration)
        // "--" is passed as the fallback text for the count; the danmaku count below uses the same
        // fallback.
        playNum.text = CountFormatter4.formatCount(video.play, "--")
        danmakusNum.text = CountFormatter4.formatCount(video.danmaku, "--")
        ImageLoader.getInstance().loadImage(video.cover, cover)
    }
}
