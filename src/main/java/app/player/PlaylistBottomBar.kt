/*
 * Runs a bar that sits over the top of a playlist RecyclerView. It shows like, favorite and share
 * counts, a sort-order toggle and a pages shortcut, and passes their clicks to a
 * PlaylistItemListener. create finds the bar's root inside a group and the constructor makes the
 * bar the click handler for six layouts. bind fills the counts, pads the list by the bar's height
 * and installs one scroll listener. That listener slides the bar up by at most the top action
 * row's height and calls updatePages, which reads a page count and media id from the first visible
 * row's tags and shows or hides the pages shortcut.
 */
package app.player

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.api.MultitypePlaylist.Info
import com.bilibili.multitypeplayer.ui.playpage.playlist.PlaylistAdapter
import com.bilibili.multitypeplayer.ui.playpage.playlist.PlaylistItemListener
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.MultitypeViewHelper
import app.player.DensityUtils

class PlaylistBottomBar : View.OnClickListener {
    private val root: View
    private val context: Context
    private val playlist: PlaylistItemListener?
    val requestCode = 8755

    private val orderSortLayout: View
    private val orderSortIcon: ImageView
    private val orderDescView: TextView

    private val likeIcon: ImageView
    private val favoriteIcon: ImageView
    private val shareIcon: ImageView

    private val likeLayout: LinearLayout
    private val favoriteLayout: LinearLayout
    private val shareLayout: LinearLayout

    private val likeCountView: TextView
    private val favoriteCountView: TextView
    private val shareCountView: TextView

    private val topActionLayout: View
    private val actionLayout: View
    private val pagesLayout: LinearLayout
    private val pagesCountView: TextView
    private val pagesArrow: ImageView

    /**
     * Set from the listener in bindSortOrder; a sort click asks the listener for the opposite
     * value.
     */
    private var descending = false
    /**
     * Set on the first nonzero vertical scroll and never cleared; after that, zero-dy callbacks
     * collapse the header unless the list is at its start.
     */
    private var scrolled = false
    /**
     * Kept so a later bind can detach the listener it added before.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private constructor(
        r: View,
        ctx: Context,
        l: PlaylistItemListener?
    ) {
        root = r
        context = ctx
        playlist = l
        orderSortLayout = root.findViewById(AppResources4.IdRes.order_sort_layout)
        orderSortIcon = root.findViewById(AppResources4.IdRes.order_sort_view)
        orderDescView = root.findViewById(AppResources4.IdRes.order_desc_view)

        likeIcon = root.findViewById(AppResources4.IdRes.playset_like_view)
        favoriteIcon = root.findViewById(AppResources4.IdRes.playset_favo_view)
        shareIcon = root.findViewById(AppResources4.IdRes.playset_share_view)

        likeLayout = root.findViewById(AppResources4.IdRes.playset_like_layout)
        favoriteLayout = root.findViewById(AppResources4.IdRes.playset_favo_layout)
        shareLayout = root.findViewById(AppResources4.IdRes.playset_share_layout)

        likeCountView = root.findViewById(AppResources4.IdRes.playset_like_amount)
        favoriteCountView = root.findViewById(AppResources4.IdRes.playset_favo_amount)
        shareCountView = root.findViewById(AppResources4.IdRes.playset_share_amount)

        topActionLayout = root.findViewById(AppResources4.IdRes.top_action_layout)
        actionLayout = root.findViewById(AppResources4.IdRes.action_layout)
        pagesLayout = root.findViewById(AppResources4.IdRes.pages_layout)
        pagesCountView = root.findViewById(AppResources4.IdRes.pages_count_view)
        pagesArrow = root.findViewById(AppResources4.IdRes.pages_arrow)

        // Kotlin runs the property initializers declared below before this constructor body, so
        // these assignments restore the same defaults.
        pageCount = 1
        mediaId = -1L

        topActionLayout.setOnClickListener(this)
        orderSortLayout.setOnClickListener(this)

        likeLayout.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        shareLayout.setOnClickListener(this)

        pagesLayout.setOnClickListener(this)
        pagesArrow.setSelected(true)
    }

    companion object Creator {
        fun create(
            group: ViewGroup?, context: Context,
            listener: PlaylistItemListener?
        ): PlaylistBottomBar? {
            var playlistBottomBar: PlaylistBottomBar? = null
            // A null group gives a null bar, so callers must handle a missing bar.
            if (group != null) {
                val root = group.findViewById<View>(AppResources4.IdRes.playlist_action_layout)
                playlistBottomBar =
                    PlaylistBottomBar(
                        root,
                        context,
                        listener
                    )
            }
            return playlistBottomBar
        }
    }

    /**
     * Does nothing unless both info and recyclerView are non-null; it also resets the sort toggle
     * on each call.
     */
    fun bind(info: Info?, recyclerView: RecyclerView?) {
        if (info != null && recyclerView != null) {
            // When this attr check holds, the action row is hidden and bindAll is skipped, so the
            // counts keep their old text.
            if (AudioFlags.isNonDefaultUnmasked(info.attr)) {
                actionLayout.visibility = View.GONE
            } else {
                actionLayout.visibility = View.VISIBLE
                bindAll(info)
            }
            // Posted so it runs after layout, when root.measuredHeight is known. The list's top
            // padding equals the bar's height so the first row starts below the bar, and
            // clipToPadding false lets rows scroll under it.
            root.post {
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    root.measuredHeight,
                    recyclerView.paddingRight,
                    recyclerView.paddingBottom
                )
                recyclerView.clipToPadding = false
                // Without this, each bind call would stack one more scroll handler on the same
                // list.
                scrollListener?.let { recyclerView.removeOnScrollListener(it) }
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(view, dx, dy)
                        // RecyclerView reports dy 0 after a layout change, so this branch settles
                        // the bar instead of moving it.
                        if (dy == 0) {
                            val manager = view.layoutManager
                            if (manager != null) {
                                if (manager.childCount > 0) {
                                    val child = manager.getChildAt(0)
                                    // A first row more than 10dp below the list's top means the
                                    // list is at its start, so the bar is shown in full.
                                    if ((child?.top ?: 0) > DensityUtils.dpToPx(context, 10F)) {
                                        resetTranslation()
                                        return
                                    }
                                }
                                if (scrolled) hideHeader()
                            }
                        } else {
                            scrolled = true
                            // The bar moves opposite to the scroll and stays between minus the top
                            // row's height and 0. Example with a 60px top row: translation -20 and
                            // dy 50 gives -70, which is clamped to -60; then dy -80 gives 20,
                            // which becomes 0.
                            var translation = root.translationY - dy
                            if (translation < 0 && Math.abs(translation) > topActionLayout.height)
                                translation = -topActionLayout.height.toFloat()
                            root.translationY = if (translation > 0) 0F else translation
                            // Runs only on nonzero dy, so the pages shortcut is never updated on
                            // layout passes.
                            updatePages(view, dy)
                        }
                    }
                }.also { scrollListener = it })
            }
            bindSortOrder()
        }
    }

    private var pageCount = 1
    private var mediaId = -1L

    /**
     * Shows the pages shortcut only while every visible child is a page item. pageCount and
     * mediaId are refreshed only when the first visible row is a page item, so they otherwise keep
     * their last values. A non-PlaylistAdapter adapter or an empty list leaves everything
     * unchanged.
     */
    private fun updatePages(recyclerView: RecyclerView, dy: Int) {
        val adapter = recyclerView.adapter
        if (adapter !is PlaylistAdapter) return
        val visibleCount = recyclerView.childCount
        if (visibleCount > 0) {
            val position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
            if (adapter.isPageItem(position)) {
                val count = recyclerView.getChildAt(0).getTag(AppResources4.StringRes.music_page_count_tag_key)
                if (count is Int) pageCount = count
                val id = recyclerView.getChildAt(0).getTag(AppResources4.StringRes.music_media_id_tag_key)
                if (id is Long) mediaId = id
            }

            var isPages = true
            for (index in 0 until visibleCount) {
                if (!adapter.isPageItem(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(index)))) {
                    isPages = false
                    break
                }
            }

            if (isPages) {
                pagesCountView.text = root.context.getString(AppResources4.StringRes.music_playlist_pages_count, pageCount)
                showPages()
            } else {
                // If the first row is a page item but a later row is not, the shortcut is hidden.
                // Otherwise it is hidden only if it is showing and the grid's first visible
                // position is not a page item.
                if (adapter.isPageItem(position)) {
                    hidePages()
                } else if (pagesLayout.visibility == View.VISIBLE) {
                    val manager = recyclerView.layoutManager as GridLayoutManager
                    if (!adapter.isPageItem(manager.findFirstVisibleItemPosition()))
                        hidePages()
                }
            }
        }
    }

    private fun showPages() {
        if (pagesLayout.visibility != View.VISIBLE)
            pagesLayout.visibility = View.VISIBLE
    }

    private fun hidePages() {
        if (pagesLayout.visibility == View.VISIBLE)
            pagesLayout.visibility = View.GONE
    }

    fun bindSortOrder() {
        // A null listener gives ascending order.
        descending = playlist?.isReady() ?: false
        hidePages()
        orderSortIcon.visibility = View.VISIBLE
        // Re-enables the toggle that onClick disabled, so each sort click must be followed by this
        // call before the next one works.
        orderSortLayout.isEnabled = true
        orderSortIcon.isSelected = descending
        orderDescView.text = context.getString(if(descending) AppResources4.StringRes.music_playlist_desc_play
            else AppResources4.StringRes.music_playlist_asc_play)
    }

    fun resetTranslation() {
        root.translationY = 0F
    }

    fun hideHeader() {
        root.translationY = -topActionLayout.height.toFloat()
    }

    fun bindLike(info: Info?) {
        // Missing info or counts show as 0, and the like icon then shows as not selected.
        val count = info?.socializeInfo?.thumb_up?:0
        val like = context.getString(AppResources4.StringRes.music_action_like)
        likeCountView.text = CountFormatter6.formatCountOrDefault(count.toLong(), like)
        likeIcon.isSelected = info?.isLike()?: false
    }

    fun bindFavorite(playInfo: Info) {
        val count = playInfo.socializeInfo?.collect?:0
        val favorite = context.getString(AppResources4.StringRes.music_action_favorite)
        favoriteCountView.text = CountFormatter6.formatCountOrDefault(count.toLong(), favorite)
        favoriteIcon.isSelected = playInfo.isFavorite()
        // Favoriting is enabled only when the hidden check fails, the attr flags allow favoriting
        // and isFavoriteLocked is false.
        val enabled = !isHidden(playInfo) && canFavorite(playInfo) && !isFavoriteLocked(playInfo)
        favoriteIcon.isEnabled = enabled
        favoriteCountView.isEnabled = enabled
    }

    fun bindShare(playInfo: Info) {
        val count = playInfo.socializeInfo?.share?:0
        val share = context.getString(AppResources4.StringRes.music_playlist_detail_share)
        shareCountView.text = CountFormatter6.formatCountOrDefault(count.toLong(), share)
        // Sharing is enabled only by the AudioFlags.isDefaultOnly check on attr.
        val enabled = AudioFlags.isDefaultOnly(playInfo.attr)
        shareCountView.isEnabled = enabled
        shareIcon.isEnabled = enabled
    }

    private fun canFavorite(info: Info): Boolean {
        return AudioFlags.isDefaultUnmasked(info.attr)
    }

    // 不能收藏
    private fun isFavoriteLocked(info: Info): Boolean {
        // Returns the owner check from MultitypeViewHelper for this info, and bindFavorite
        // disables favoriting when it is true.
        return MultitypeViewHelper.isPlaylistOwner(context, info)
    }

    private fun isHidden(info: Info): Boolean {
        return AudioFlags.isNonDefaultUnmasked(info.attr)
    }

    /**
     * Views are matched by equality against the stored layouts. Like and favorite reach the
     * listener only when checkLogin returns true, while share, sort and pages reach it without
     * that check.
     */
    override fun onClick(v: View?) {
        if (v == likeLayout) {
            if (MusicRouter.checkLogin(context, requestCode)) {
                playlist?.onItemClick(v)
            }
        } else if (v == favoriteLayout) {
            if (MusicRouter.checkLogin(context, requestCode)) {
                playlist?.onNextPage()
            }
        } else if (v == shareLayout) {
            playlist?.onPreviousPage()
        } else if (v == orderSortLayout) {
            // Disabling the toggle blocks further taps until bindSortOrder runs again.
            playlist?.onLoadingChanged(!descending)
            orderSortLayout.isEnabled = false
        } else if (v == pagesLayout) {
            hidePages()
            // Sends the media id that updatePages last read, or -1 if no page row has been seen
            // yet.
            playlist?.onMediaIdSelected(mediaId)
        }
    }

    fun bindCoin(playInfo: MultitypePlaylist.Info) {
    }

    fun bindAll(playInfo: Info) {
        bindShare(playInfo)
        bindFavorite(playInfo)
        bindLike(playInfo)
        bindCoin(playInfo)
    }
}
