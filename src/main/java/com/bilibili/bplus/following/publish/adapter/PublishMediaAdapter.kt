/*
 * Manages the media list of a publish screen, where each entry is a BaseMediaMultype tagged with
 * one of two type codes that pick its view delegate. appendMediaItems adds a GOH entry with no
 * media at most once, plus one GOI entry per media, and removeMediaItems drops every GOI entry
 * again. The selection is kept apart in selectedMedias; findSelectedIndex matches entries against
 * it by path, and replaceSelectedMedias refreshes PublishLimits from it.
 */
package com.bilibili.bplus.following.publish.adapter

import android.support.v4.app.Fragment
import android.view.View
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.bplus.following.publish.model.FollowVideoMedia
import com.bilibili.bplus.followingcard.api.entity.BaseMediaMultype
import com.bilibili.bplus.followingcard.widget.recyclerView.RecyclerAdapterBase
import app.player.MediaItemDelegate
import app.player.PhotoPickDelegate
import app.player.PublishLimits
import app.player.TeenagerModeManager

class PublishMediaAdapter(fragment: Fragment) : RecyclerAdapterBase<BaseMediaMultype>(fragment) {

    interface MediaClickListener {
        fun onVideoClick(itemView: View, media: FollowVideoMedia)
        fun onImageClick(view: View, image: ImageMedia)
    }

    interface SelectListener

    override fun registerDelegates(fragment: Fragment) {
        // The fragment must have a context when delegates are registered, or the !! throws; both
        // delegates receive this adapter.
        addDelegate(MEDIA_TYPE_GOH, PhotoPickDelegate(fragment.context!!, this))
        addDelegate(MEDIA_TYPE_GOI, MediaItemDelegate(fragment.context!!, this))
    }

    /**
     * Kept apart from the data list, so selecting or deselecting never adds or removes rows.
     */
    val selectedMedias = arrayListOf<BaseMedia>()

    var selectListener: SelectListener? = null
    var clickListener: View.OnClickListener? = null
    var mediaClickListener: MediaClickListener? = null

    // 1-based position of the media among the selected ones, 0 when it is not selected
    fun findSelectedIndex(baseMediaMultype: BaseMediaMultype): Int = (0 until selectedMedias.size)
            .firstOrNull { baseMediaMultype.item.path == selectedMedias[it].path }
            .run { this?.inc() ?: 0 }

    /**
     * A null argument leaves the selection untouched, while an empty list clears it.
     */
    fun replaceSelectedMedias(medias: List<BaseMedia>?) {
        medias?.let {
            selectedMedias.clear()
            selectedMedias.addAll(medias)
            // Runs only after the list is refilled, so PublishLimits sees the new selection.
            PublishLimits.updateModeFromMedia(selectedMedias)
        }
    }

    /**
     * A null or empty list changes nothing and triggers no refresh.
     */
    fun appendMediaItems(list: List<BaseMedia>?) {
        if (list?.firstOrNull() != null) {
            // The media-less GOH entry is added only while the "upper" status is 1 and none is in
            // the list yet, so repeated appends never duplicate it; it goes before the new media.
            if ((TeenagerModeManager.getInstance().getStatus("upper") == 1) && findCardPosition(MEDIA_TYPE_GOH) == -1) {
                getDataList()?.add(BaseMediaMultype(null, MEDIA_TYPE_GOH))
            }
            list.forEach { getDataList()?.add(BaseMediaMultype(it, MEDIA_TYPE_GOI)) }
            notifyDataSetChanged()
        }
    }

    fun removeMediaItems() {
        // The size is taken before removal to check whether the list has any entries.
        val previousSize = getDataList()?.size ?: 0
        // An empty or missing list skips the scan and sends no notification.
        if (previousSize > 0) {
            var removeStartIndex = -1
            val removeItems = arrayListOf<BaseMediaMultype>()
            getDataList().forEachIndexed { index, baseMediaMultype ->
                if (baseMediaMultype.type == MEDIA_TYPE_GOI) {
                    // Only the index of the first GOI entry is kept; for [GOH, GOI, GOI] the start
                    // is 1 and the count is 2.
                    if (-1 == removeStartIndex) {
                        removeStartIndex = index
                    }
                    removeItems.add(getDataList()[index])
                }
            }
            // If no GOI entry was found, nothing is removed and nothing is notified.
            if (-1 != removeStartIndex) {
                getDataList().removeAll(removeItems)
                notifyItemRangeRemoved(removeStartIndex, removeItems.size)
            }
        }
    }

    /**
     * Builds a new list in adapter order from each entry's item, so changing it does not change
     * the adapter.
     */
    fun getMedias(): MutableList<BaseMedia> {
        val list = arrayListOf<BaseMedia>()
        getDataList()?.forEach {
            list.add(it.item)
        }
        return list
    }

    companion object {
        /**
         * These values are used both as delegate keys and as the type stored in each entry.
         */
        const val MEDIA_TYPE_GOH = -11033
        const val MEDIA_TYPE_GOI = -11032
    }

}
