/*
 * Declares the callbacks of a playlist host. PlaylistAdapter hands its listener to every
 * MediaItemHolder and PageItemHolder it creates, and the methods cover loading, scrolling, paging,
 * clicks, removal, expansion and page or media selection.
 */
package com.bilibili.multitypeplayer.ui.playpage.playlist

import android.view.View
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra as Page

interface PlaylistItemListener {

    fun onLoadingChanged(loading: Boolean)

    fun onScrolled(position: Int)

    fun isReady(): Boolean

    fun onNextPage()

    fun onMediaRemoved(media: MultitypeMedia)

    fun onItemClick(parentView: View)

    fun onPageSelected(page: Page, media: MultitypeMedia)

    fun onMediaExpanded(media: MultitypeMedia)

    fun onPreviousPage()

    fun onPageChanged(page: Int)

    fun onItemLayout(itemView: View, parent: View, position: Int, selected: Boolean)

    fun onMediaIdSelected(mediaId: Long)
}
