/*
 * Binds one star search card: cover, name and description, a jump button, a follow or subscribe
 * button chosen by uriType, and a row of tag tabs above a video list. A tab click goes through
 * TagTabAdapter's listener into VideoListAdapter, which then shows that tag group's videos. bind()
 * resets the tabs to the first one and loads the first group's videos, so the selection and the
 * list start out matched. The click, follow and subscribe listeners are built once in init and
 * read data only when they fire, so a recycled holder always acts on the item bound at that
 * moment.
 */
package com.bilibili.search.result.holder.star

import android.graphics.Rect
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.channelsubscriber.LegacyChannelObserverAdapter
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.relation.widget.FollowButton
import com.bilibili.search.SearchReporter
import com.bilibili.search.SearchRouter
import com.bilibili.search.SpmUri
import com.bilibili.search.api.SearchStarItem
import com.bilibili.search.api.SearchVideoItem
import com.bilibili.search.result.holder.base.BaseFeedHolder
import tv.danmaku.bili.widget.recycler.DividerItemDecoration
import app.player.BaseItemAdapter3
import app.player.BaseViewHolder4
import app.player.FollowButtonController
import app.player.FollowHelper
import common.Res.ResColors
import common.Res.ResDrawables
import common.Res.ResIds
import common.Res.ResLayouts
import common.Res.ResStrings
import app.player.SearchItemListener
import app.player.SearchResultAdapter as SearchResultAllAdapter
import app.player.SearchUiUtils

class StarResultHolder constructor(itemView: View) : BaseFeedHolder<SearchStarItem>(itemView)  {

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val cover = itemView.findViewById<ScalableImageView>(ResIds.cover)
    private val mName = itemView.findViewById<TextView>(ResIds.name)
    private val mDesc = itemView.findViewById<TextView>(ResIds.desc)
    private val mButtonJump = itemView.findViewById<TextView>(ResIds.button_jump)
    private val mButtonFollow = itemView.findViewById<FollowButton>(ResIds.button_follow)
    private val mButtonSubscribe = itemView.findViewById<ChannelSubscribeButton>(ResIds.button_subscribe)
    private val mTabRecyclerView = itemView.findViewById<RecyclerView>(ResIds.tab_recycler_view)
    private val mContentRecyclerView = itemView.findViewById<RecyclerView>(ResIds.content_recycler_view)
    private val moreVideoView = itemView.findViewById<TextView>(ResIds.more_video)

    /**
     * Created once per holder and reused across binds; bind() only swaps the data they hold.
     */
    private var tabAdapter: TagTabAdapter? = TagTabAdapter()
    private var contentAdapter: VideoListAdapter? = VideoListAdapter()

    /**
     * Built in init and handed to mButtonFollow.follow on each bind where uriType is 1.
     */
    private var followListener: FollowHelper.RelationActionAdapter? = null
    /**
     * Built in init and passed to mButtonSubscribe.bind for uriType 2; init always assigns it, so
     * the !! in bind() has a value.
     */
    private var subscribeListener: LegacyChannelObserverAdapter? = null

    init {
        mTabRecyclerView.setAdapter(tabAdapter)
        mContentRecyclerView.addItemDecoration(
                DividerItemDecoration(
                        ResColors.daynight_color_divider_line_for_white,
                        SearchUiUtils.dpToPx(0.5f),
                        SearchUiUtils.dpToPx(12F),
                        0))
        mContentRecyclerView.setAdapter(contentAdapter)

        // 每个 Tab 右侧留间距，第一个 Tab 左侧也留间距
        val tabPadding = SearchUiUtils.dpToPx(4F)
        mTabRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only adapter position 0 gets a left inset, and every tab gets a right inset:
                // with 4dp the first tab has 4dp on both sides and neighbouring tabs sit 4dp
                // apart.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = tabPadding
                }
                outRect.right = tabPadding
            }
        })

        // Selecting tab i shows tagItems[i].items; a null tagItems or an index past the end passes
        // a null list to setItemList.
        tabAdapter?.setListener { index ->
            contentAdapter?.setItemList(data.tagItems?.getOrNull(index)?.items)
        }

        mButtonJump.setOnClickListener {
            val uri = data.uri
            // A null or blank uri makes the click do nothing, with no navigation and no report.
            if (!uri.isNullOrBlank()) {
                var pickUri = Uri.parse(uri)
                val key: String
                // uriType 1 is reported as "info"; any other value gets the "channel" key and the
                // spm parameter added to the uri.
                if (data.uriType == 1) {
                    key = "info"
                } else {
                    key = "channel"
                    // 频道需要加上 spm
                    pickUri = SpmUri.appendSpmid(pickUri, "search.search-result.0.0")
                }
                SearchRouter.openUri(itemView.context, pickUri)
                // The report carries data and the key, not the rewritten uri.
                SearchReporter.reportItemClick(data, key)
            }
        }

        moreVideoView.setOnClickListener { v ->
            val tabIndex = tabAdapter?.selectedIndex ?: 0
            // Uses the keyword of the currently selected tab (0 when there is no adapter); a
            // missing or blank keyword skips both navigation and reporting.
            val keyword = data.tagItems?.getOrNull(tabIndex)?.keyword
            if (!keyword.isNullOrBlank()) {
                SearchRouter.openSearchWithFrom(v.context, keyword, "appstar_search")
                SearchReporter.reportMoreClick(data)
            }
        }

        followListener = object : FollowButtonController(
                itemView.context,
                mButtonFollow,
                {
                    // Toggles the stored state and returns the new followed flag: 0 becomes 1 and
                    // returns true, 1 becomes 0 and returns false.
                    data.isAtten = 1 - data.isAtten
                    data.isAtten == 1
                }
        ) {

            // The host counts as gone once the fragment is null or no longer has an activity.
            override fun isHostGone(): Boolean {
                return fragment?.activity == null
            }

            override fun onFollowStart() {
                super.onFollowStart()

                // Reports the old value "off" and the new value "on" as the follow starts.
                SearchReporter.reportItemClickExtra(data, "focus", "off", "on")
            }

            override fun onUnfollowStart() {
                super.onUnfollowStart()

                // Reports the old value "on" and the new value "off" as the unfollow starts.
                SearchReporter.reportItemClickExtra(data, "focus", "on", "off")
            }
        }

        subscribeListener = object : LegacyChannelObserverAdapter() {
            // Acts as a login gate: a logged-out user is sent to the login screen and false is
            // returned, otherwise true.
            override fun isInProgress(): Boolean {
                val ourBiliAccount = BiliAccount.get(itemView.context)
                val isLogin = ourBiliAccount.isLoggedIn()
                if (!isLogin) {
                    SearchRouter.openLogin(itemView.context)
                }
                return isLogin
            }

            override fun onStart(subscribe: Boolean) {
                super.onStart(subscribe)
                // With subscribe true the extra values are "on" then "off"; with false they are
                // "off" then "on".
                if (subscribe) {
                    SearchReporter.reportItemClickExtra(data, "subscribe", "on", "off")
                } else {
                    SearchReporter.reportItemClickExtra(data, "subscribe", "off", "on")
                }
            }

            override fun isActive(): Boolean {
                // Active only while the fragment and its activity both exist.
                return fragment?.activity != null
            }

            override fun onRefresh(sub: Boolean) {
                super.onRefresh(sub)

                // Subscription state goes into the same isAtten field that bind() reads for the
                // subscribe button, so a rebind shows the refreshed state.
                data.isAtten = if (sub) 1 else 0
            }

            override fun onFailure(isUnsubscribe: Boolean, throwable: Throwable?) {
                // An unsubscribe failure always shows one message; a subscribe failure shows
                // channel_count_limit only for a BiliApiException with code 16004, and the generic
                // subscribe failure otherwise.
                if (isUnsubscribe) {
                    ToastHelper.showToast(itemView.context, ResStrings.channel_unsubscribe_failed)
                } else {
                    if (throwable is BiliApiException) {
                        if (throwable.mCode == 16004) {
                            ToastHelper.showToast(itemView.context, ResStrings.channel_count_limit)
                        } else {
                            ToastHelper.showToast(itemView.context, ResStrings.channel_subscribe_failed)
                        }
                    } else {
                        ToastHelper.showToast(itemView.context, ResStrings.channel_subscribe_failed)
                    }
                }
            }
        }
    }

    /**
     * Keeps one selected index for the whole row; a tab click redraws every tab and passes the
     * clicked position to the listener.
     */
    inner class TagTabAdapter : RecyclerView.Adapter<TagTabAdapter.TagTabViewHolder>() {
        private var tags: List<SearchStarItem.TagItems>? = null
        private var listener: ((index: Int) -> Unit)? = null
        /**
         * Read from outside by the more-videos click; it can be changed only through setTags or a
         * tab click.
         */
        var selectedIndex: Int = 0
            private set

        fun setTags(tags: List<SearchStarItem.TagItems>?) {
            this.tags = tags
            // Resetting to 0 before the redraw keeps the highlighted tab in step with the first
            // group that bind() loads.
            selectedIndex = 0
            notifyDataSetChanged()
        }

        fun setListener(listener: ((index: Int) -> Unit)) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): TagTabViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(ResLayouts.bili_app_layout_search_result_tab_item, parent, false)
            val holder = TagTabViewHolder(view)
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not captured at creation, so one
                // listener serves every item this view is later bound to.
                val p = holder.adapterPosition
                selectedIndex = p
                notifyDataSetChanged()
                listener?.invoke(p)
            }
            return holder
        }

        /**
         * A missing title (null tags or an index out of range) binds null text but still applies
         * the selection styling.
         */
        override fun onBindViewHolder(holder: TagTabViewHolder, i: Int) {
            val name = tags?.getOrNull(i)?.title
            holder.bind(name, selectedIndex == i)
        }

        override fun getItemCount(): Int {
            return tags?.size ?: 0
        }

        inner class TagTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The cast expects the inflated tab layout's root to be a TintTextView and throws
             * otherwise.
             */
            private val titleView: TintTextView = itemView as TintTextView

            fun bind(title: String?, selected: Boolean) {
                titleView.setText(title)

                val paint = titleView.paint

                // Both branches set background, color and boldness, so a recycled tab view keeps
                // no styling from its previous state.
                if (selected) {
                    titleView.setBackgroundResource(ResDrawables.shape_roundrect_grey_radius_4)
                    titleView.setTextColorById(ResColors.daynight_color_theme_pink)
                    paint.setFakeBoldText(true)
                } else {
                    titleView.setBackgroundDrawable(null)
                    titleView.setTextColorById(ResColors.daynight_color_text_body_primary)
                    paint.setFakeBoldText(false)
                }
            }
        }
    }

    /**
     * Shows the videos of one tag group, using the video card holder from the search result
     * adapter.
     */
    inner class VideoListAdapter :
            BaseItemAdapter3<BaseViewHolder4<SearchVideoItem>, SearchVideoItem>() {

        /**
         * Copied from the star item in bind(); stays 0 until set.
         */
        private var attribute = 0

        override fun newViewHolder(parent: ViewGroup, i: Int): BaseViewHolder4<*> {
            return SearchResultAllAdapter.VideoHolder.create(parent)
        }

        override fun bindItem(holder: BaseViewHolder4<SearchVideoItem>, i: Int) {
            super.bindItem(holder, i)
            // After the base binding, holders that implement SearchItemListener also receive the
            // current attribute with their item; other holders get only the base binding.
            when (holder) {
                is SearchItemListener ->
                    holder.onItemSelected(attribute, holder.data)
            }
        }

        fun setAttribute(integer: Int?) {
            // A null attribute is stored as 0.
            attribute = integer ?: 0
        }
    }

    /**
     * Buttons are set up first, then the tabs, the attribute and the video fields, and the first
     * group's list is loaded last.
     */
    override fun bind() {
        ImageLoader.getInstance().loadImage(data.cover, cover)
        mName.setText(data.title)
        mDesc.setText(data.desc)

        // uriType 1 shows jump and follow, 2 shows jump and subscribe, and any other value hides
        // all three buttons.
        if (data.uriType == 1) {
            mButtonJump.setText(ResStrings.go_author_space)
            mButtonJump.visibility = View.VISIBLE
            mButtonFollow.visibility = View.VISIBLE
            mButtonSubscribe.visibility = View.GONE
            // Only isAtten == 1 counts as followed; any other value shows the not-followed state.
            mButtonFollow.follow(data.mid, data.isAtten == 1, 83, followListener)
        } else if (data.uriType == 2) {
            mButtonJump.setText(ResStrings.go_channel_detail)
            mButtonJump.visibility = View.VISIBLE
            mButtonFollow.visibility = View.GONE
            mButtonSubscribe.visibility = View.VISIBLE
            mButtonSubscribe?.bind(data.tagId, data.isAtten == 1, 31, subscribeListener!!)
        } else {
            mButtonJump.visibility = View.GONE
            mButtonFollow.visibility = View.GONE
            mButtonSubscribe.visibility = View.GONE
        }

        // Resetting the tags selects the first tab and redraws every tab.
        tabAdapter?.setTags(data.tagItems)
        // Set before the list below is loaded, so rows bound from it use this item's attribute.
        contentAdapter?.setAttribute(data.attribute)

        // 子视频沿用卡片的搜索信息
        val group = data.tagItems
        // The loop writes into the video objects themselves, so rows shown later from any tab
        // carry the card's keyword, trackId and position, with linkType "star" and area "video";
        // null groups or null item lists are skipped.
        if (group != null) {
            for (tag in group) {
                tag.items?.let { videos ->
                    for (video in videos) {
                        video.keyword = data.keyword
                        video.trackId = data.trackId
                        video.linkType = "star"
                        video.area = "video"
                        video.position = data.position
                    }
                }
            }
        }

        // Matches the selection reset by setTags: the videos of group 0, or null when there are no
        // groups.
        contentAdapter?.setItemList(data.tagItems?.getOrNull(0)?.items)
    }

    companion object StarHolderFactory {

        /**
         * Inflates the star card layout with parent for layout parameters but without attaching
         * it, leaving that to the RecyclerView.
         */
        fun create(parent: ViewGroup): StarResultHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(ResLayouts.bili_app_item_search_result_star, parent, false)
            return StarResultHolder(view)
        }

    }
}
