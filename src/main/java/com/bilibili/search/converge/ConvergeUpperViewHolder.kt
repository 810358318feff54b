/*
 * Binds one up-user row: the avatar with its verification badge, the title, the fan and video
 * counts, and a follow button. A click on the row reports the tap and opens the user's space. The
 * start of a follow or unfollow is reported through the same reporter. Both reports use the
 * adapter position and the host's current item, reached through the adapter's weak host reference.
 */
package com.bilibili.search.converge

import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView
import app.player.CountFormatter4 as CountFormatter
import app.player.FollowButtonController
import app.Res.ResIds
import app.Res.ResStrings
import app.player.SearchTextUtils
import app.player.SearchUiUtils
import com.bilibili.relation.widget.FollowButton
import com.bilibili.search.SearchReporter
import com.bilibili.search.SearchRouter
import com.bilibili.search.api.converge.ConvergeUpperItem
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout

class ConvergeUpperViewHolder(itemView: View, adapter: ConvergeUpperAdapter?) : ConvergeViewHolder(itemView, adapter) {
    private val avatarLayout: VerifyAvatarFrameLayout = findView(ResIds.avatar_layout)
    private val titleView: TextView = findView(ResIds.up_title)
    private val fanNumView: TextView = findView(ResIds.fan_num)
    private val videoNumView: TextView = findView(ResIds.video_num)
    private val followButton: FollowButton = findView(ResIds.follow)
    /**
     * The lambda given to the controller flips the bound item's attention flag and yields false
     * when no item is bound.
     */
    private val followHelper = object : FollowButtonController(itemView.context, followButton, {
        item?.toggleAttention() ?: false
    }) {
        override fun isHostGone(): Boolean {
            // The host counts as gone when the adapter, its host or the host's activity is null.
            return adapter?.fragment?.get()?.activity == null
        }

        override fun onFollowStart() {
            super.onFollowStart()
            reportAttention(true)
        }

        override fun onUnfollowStart() {
            super.onUnfollowStart()
            reportAttention(false)
        }

        private fun reportAttention(attention: Boolean) {
            val position = this@ConvergeUpperViewHolder.adapterPosition
            val host = getFragment()
            val searchItem = host?.currentItem()
            SearchReporter.reportFocus(position, searchItem, item?.trackId, attention)
        }
    }

    /**
     * Set by bind; the click listener and the follow callbacks read it when the event fires, so
     * they act on whatever item is shown at that moment.
     */
    private var item: ConvergeUpperItem? = null

    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val position = adapterPosition
                val host = getFragment()
                val searchItem = host?.currentItem()
                SearchReporter.reportInfo(position, searchItem, item?.trackId)
                // A missing or non-numeric mid opens the space with id 0.
                SearchRouter.openSpace(view.context, item?.mid?.toLongOrNull() ?: 0)
            }
        })
    }

    fun bind(up: ConvergeUpperItem) {
        item = up
        // A missing or non-numeric param gives the follow button id 0.
        val mid = up.param?.toLongOrNull() ?: 0
        titleView.text = SearchTextUtils.stripKeywordTags(up.title)
        avatarLayout.loadAvatar(up.cover)
        avatarLayout.setVerifyWithWidth(up.officialVerify, SearchUiUtils.dpToPx(14f))
        fanNumView.text = itemView.context.getString(ResStrings.author_video_fans_format, CountFormatter.formatCount(up.fans))
        videoNumView.text = itemView.context.getString(ResStrings.author_video_videos_format, CountFormatter.formatCount(up.archives))
        followButton.follow(mid, up.isAttention(), 83, followHelper)
    }

    fun <V : View> findView(@IdRes id: Int): V {
        // Throws when the id is absent from the layout, and the fields call it during
        // construction, so a layout mismatch fails as soon as the holder is created.
        return itemView.findViewById<V>(id)!!
    }


}
