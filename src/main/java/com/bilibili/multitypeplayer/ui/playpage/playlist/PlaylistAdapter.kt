/*
 * Drives a RecyclerView of a playlist whose backing list mixes MultitypeMedia rows with Page rows,
 * where the pages of an expanded media sit directly after it. Adapter positions are data indexes
 * shifted by the count of static entries in itemViewTypes; toDataIndex and toAdapterPosition
 * convert between the two. Binding uses CurrentMediaProvider to mark the playing media.
 * expandMedia, switchMedia and selectMediaById insert or remove a media's pages and send row-level
 * notifications. Layout helpers such as getSpanSize and isLastInGroup work from the view type and
 * page number of each position.
 */
package com.bilibili.multitypeplayer.ui.playpage.playlist

import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.ViewGroup
import app.player.MediaItemHolder
import app.player.PageItemHolder
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra as Page

class PlaylistAdapter(private val mediaProvider: CurrentMediaProvider)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds MultitypeMedia and Page objects in display order; pages are only inserted directly
     * after their media, and removePages relies on that.
     */
    private val items = ArrayList<Any>()
    /**
     * Handed to each holder when it is created, so holders created before setListener is called
     * get null.
     */
    private var listener: PlaylistItemListener? = null

    // view types
    private val baseViewType = 1
    /**
     * Resolves to 2 and pageViewType to 3; getItemViewType returns -1 for anything else.
     */
    private val mediaViewType = baseViewType + 1
    private val pageViewType = mediaViewType + 1

    // 静态的 item
    private val itemViewTypes = SparseIntArray()

    /**
     * Static entries come before the data items, so both counts make up the total.
     */
    override fun getItemCount(): Int {
        var count = 0
        count += items.size
        count += itemViewTypes.size()

        return count
    }

    /**
     * Any type other than the page type, including -1 and static types, gets a media holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mediaViewType) {
            MediaItemHolder.factory.create(parent, listener)
        } else if (viewType == pageViewType) {
            PageItemHolder.factory.create(parent, listener)
        } else {
            MediaItemHolder.factory.create(parent, listener)
        }
    }

    /**
     * RecyclerView calls the payload overload below, which does all the binding, so this version
     * stays empty.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemViewType(position: Int): Int {
        // toDataIndex clamps to 0, so static positions still yield a valid index; the static check
        // below is made first so that index is not used for them.
        val dataPosition = toDataIndex(position)

        return if (itemViewTypes.indexOfKey(position) >= 0) {
            itemViewTypes.get(position)
        } else if (items.size > dataPosition && (items[dataPosition]) is MultitypeMedia) {
            mediaViewType
        } else if (items.size > dataPosition && items[dataPosition] is Page) {
            pageViewType
        } else {
            -1
        }
    }

    fun getSpanSize(position: Int): Int {
        // Pages take one span and every other row two, so two pages share the width of one media
        // row in a two-span grid.
        return if (getItemViewType(position) == pageViewType) { 1 } else { 2 }
    }

    fun isEarlyPage(position: Int): Boolean {
        val type = getItemViewType(position)
        val o = items[toDataIndex(position)]

        return if (type == pageViewType && o is Page) {
            // True for page numbers 1 and 2, i.e. the first row of a page grid two wide.
            o.page <= 2
        } else {
            false
        }
    }

    fun isLastInGroup(position: Int): Boolean {
        val type = getItemViewType(position)

        when (type) {
            pageViewType -> {
                // An odd page starts a row and its partner is the next position. Example: pages 1,
                // 2, 3 at positions 5, 6, 7; position 5 has pages at 6 and 7, so false; position 7
                // has none at 8, so true, marking the last row.
                return if (isOddPage(position)) {
                    position + 1 >= itemCount
                            || getItemViewType(position + 1) != pageViewType
                            || position + 2 >= itemCount
                            || (getItemViewType(position + 2) != pageViewType)
                } else {
                    // An even page ends its row, so it is last only when no page follows it.
                    position + 1 >= itemCount
                            || getItemViewType(position + 1) != pageViewType
                }
            }
            else -> return false
        }
    }

    fun isOddPage(position: Int): Boolean {
        val type = getItemViewType(position)
        val o = items[toDataIndex(position)]

        return if (type == pageViewType && o is Page) {
            o.page % 2 != 0
        } else {
            false
        }
    }

    fun isPageItem(position: Int): Boolean {
        val type = getItemViewType(position)
        return type == pageViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val type = getItemViewType(position)
        if (type == mediaViewType) {
            val o = items[toDataIndex(position)]
            if (o is MultitypeMedia && holder is MediaItemHolder) {
                // With no current media the id falls back to 0, so only a media with id 0 would
                // show as selected.
                val mediaId = mediaProvider.getCurrentMedia()?.id ?: 0L
                val selected = o.id == mediaId

                holder.bind(o, selected, payloads)
            }
        } else if (type == pageViewType) {
            val o = items[toDataIndex(position)]

            if (o is Page && holder is PageItemHolder) {
                // Returns a data index, not an adapter position, so it indexes items directly
                // below.
                val mediaPosition = findMediaPosition(position)

                if (mediaPosition >= 0) {
                    val media = items[mediaPosition] as MultitypeMedia

                    val mediaId =mediaProvider.getCurrentMedia()?.id ?: 0L
                    holder.bind(o, media, mediaId)
                }
            }
        }
    }

    fun getItem(position: Int): Any? {
        var o: Any? = null
        // toDataIndex clamps negative positions to 0, so static positions return the first data
        // item rather than null.
        if (!items.isEmpty()) {
            val dataPosition = toDataIndex(position)

            if (dataPosition in 0..(items.size -1)) {
                o = items[dataPosition]
            }
        }

        return o
    }

    fun indexOfMedia(media: MultitypeMedia): Int {
        // indexOf returns -1 when absent and toAdapterPosition passes that on as -1.
        val dataIndex = items.indexOf(media)
        val position = toAdapterPosition(dataIndex)

        return position
    }

    fun removeMedia(media: MultitypeMedia) {
        // The position is taken before removal because indexOf cannot find the media afterwards.
        val position = toAdapterPosition(items.indexOf(media))
        val removed = items.remove(media)

        if (position >= 0 && removed) {
            notifyItemRemoved(position)
        }
    }

    fun insertPages(position: Int, pages: List<Page>) {
        // containsAll stops a media from being expanded twice; an empty pages list counts as
        // contained, so it inserts nothing.
        if (items.size > 0
                && !items.containsAll(pages)) {
            val dataPosition = toDataIndex(position)
            items.addAll(dataPosition, pages)
            notifyItemRangeInserted(position, pages.size)
        }
    }

    fun removePages(position: Int, pages: List<Page>) {
        if (items.size > 1
                && items.containsAll(pages)) {
            // The notification assumes the removed pages sit contiguously starting at position, as
            // insertPages puts them.
            items.removeAll(pages)
            notifyItemRangeRemoved(position, pages.size)
        }
    }

    /**
     * 从当前item位置向上寻找mediaItem, 如果找不到就返回0
     */
    fun findMediaPosition(position: Int): Int {
        var p = 0

        // Scans upward from the row above to the first data position. Example: no static entries,
        // media at 2 and pages at 3 and 4; position 4 checks 3, then 2, and returns 2.
        for (i in position - 1 downTo itemViewTypes.size()) {
            val dataPosition = toDataIndex(i)
            if (items[dataPosition] is MultitypeMedia) {
                p = dataPosition
                break
            }
        }

        return p
    }

    /**
     * 根据adapter_position计算出实际数据item所对应的数据位置
     */
    private fun toDataIndex(position: Int): Int {
        val dataPosition = position - itemViewTypes.size()

        // Negative results, i.e. static positions, clamp to the first data index.
        return if (dataPosition < 0) { 0 } else { dataPosition }
    }

    /**
     * 根据数据位置计算出所对应的实际adapter_position
     */
    fun toAdapterPosition(dataIndex: Int): Int {
        var position = -1

        if (dataIndex >= 0) {
            // Positions past itemCount map to -1, as do negative indexes such as a failed indexOf.
            val p = dataIndex + itemViewTypes.size()
            if (p < itemCount) {
                position = p
            }
        }

        return position
    }

    fun updateMediaItem(media: MultitypeMedia, payload: Int) {
        val index = items.indexOf(media)
        val p = toAdapterPosition(index)
        if (p != -1) {
            // The payload reaches the holder through the payloads list in onBindViewHolder.
            notifyItemChanged(p, payload)
        }
    }

    fun setListener(listener: PlaylistItemListener) {
        this.listener = listener
    }

    fun setMedias(newMediaList: List<MultitypeMedia>) {
        // An empty list is ignored, leaving the current items and pages in place.
        if (!newMediaList.isEmpty()) {
            items.clear()
            items.addAll(newMediaList)
            notifyDataSetChanged()
        }
    }

    fun addMedias(medias: List<MultitypeMedia>, append: Boolean) {
        if (!medias.isEmpty()) {
            if (append) {
                items.addAll(medias)
                // itemCount already includes the new items, so subtracting their count gives the
                // first inserted position.
                notifyItemRangeInserted(itemCount - medias.size, medias.size)
            } else {
                items.addAll(0, medias)
                notifyItemRangeInserted(0, medias.size)
            }
        }
    }

    /**
     * 刷新某个video项目（主要是状态,可能会多次出现）
     */
    fun refreshMedia(nextMedia: MultitypeMedia) {
        // Reaches notifyItemChanged whether or not the media is found, in which case the position
        // is -1.
        val nextPosition = toAdapterPosition(items.indexOf(nextMedia))
        notifyItemChanged(nextPosition)
    }

    fun switchMedia(nextMedia: MultitypeMedia, lastMedia: MultitypeMedia) {
        // 当前 playlist 包含可能播放的 media
        if (items.indexOf(lastMedia) >= 0) {
            val lastPosition = toAdapterPosition(items.indexOf(lastMedia))

            // Fetches the stored instance, which may be a different object equal to lastMedia, so
            // its selected flag is the one cleared.
            val itemMedia = items[items.indexOf(lastMedia)]
            if (itemMedia is MultitypeMedia) {
                itemMedia.selected = false
            }
            notifyItemChanged(lastPosition)

            // A Page right after the last media means it was expanded; its pages are collapsed
            // through removePages.
            val firstPagePosition = if (lastPosition == -1) 0 else lastPosition + 1
            val firstPageItem = getItem(firstPagePosition)
            if (firstPageItem != null && firstPageItem is Page) {
                notifyItemChanged(firstPagePosition)

                val lastPages = lastMedia.pages
                removePages(firstPagePosition, lastPages)
            }

            // Positions are looked up again here because removing the last media's pages can shift
            // nextMedia.
            if (items.indexOf(nextMedia) >= 0) {
                val nextPosition = toAdapterPosition(items.indexOf(nextMedia))
                notifyItemChanged(nextPosition)

                val nextPagePosition = if (nextPosition == -1) 0 else nextPosition + 1
                val nextPageItem = getItem(nextPagePosition)
                if (nextPageItem != null && nextPageItem is Page) {
                    // Pages follow their media in order, so offset currentPage from the media row
                    // targets the playing page; currentPage 1 is the first page row.
                    notifyItemChanged(nextPosition + nextMedia.currentPage)
                }
            }

        }
    }

    fun expandMedia(media: MultitypeMedia, offset: Int) {
        val mediaPosition = toAdapterPosition(items.indexOf(media))
        val pagePosition = if (mediaPosition == -1) 0 else mediaPosition + 1
        // A Page directly after the media means its pages are already shown.
        val pageItem = getItem(pagePosition)

        // 已经切换成展开状态
        if (pageItem != null && pageItem is Page) {
            // 收起上一个播放项分p
            if (offset != 0) {
                // offset is relative to the media row, like currentPage below, and points at the
                // previously playing page.
                notifyItemChanged(mediaPosition + offset)
            }
            notifyItemChanged(mediaPosition + media.currentPage) // 改变当前播放的页面
            notifyItemChanged(mediaPosition, 2)
        } else if (media.totalPage > 1) {
            // 仅限多p视频

            // 记录当前展开状态
            val item = items[items.indexOf(media)]
            if (item is MultitypeMedia) {
                item.selected = true
            }
            // The selected flag and the payload are set before insertPages adds the page rows
            // after the media.
            notifyItemChanged(mediaPosition, 1)

            // 展开当前页面
            val pages = media.pages
            insertPages(pagePosition, pages)
        }
    }

    fun selectMediaById(id: Long): Int {
        for (index in 0..(items.size -1)) {
            val o = items[index]
            if (o is MultitypeMedia && o.id == id) {
                val position = toAdapterPosition(index)

                // 删除所有页面
                removePages(position + 1, o.pages)
                o.selected = false
                updateMediaItem(o, 1)

                // Returns the adapter position of the first matching media, or -1 below when no
                // media has that id.
                return position
            }
        }

        return -1
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the adapter's
     * notifications.
     */
    fun getItems() = items

    /**
     * Supplies the playing media so bind can mark its row and its pages as current.
     */
    interface CurrentMediaProvider {
        fun getCurrentMedia(): MultitypeMedia?
    }
}
