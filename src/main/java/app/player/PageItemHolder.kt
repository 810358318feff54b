/*
 * Binds one page of a multi-page media to a row and reports taps on that row to a
 * PlaylistItemListener. bind stores both the page and its parent media, and onClick needs both, so
 * a tap before bind is ignored.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra as Page
import com.bilibili.multitypeplayer.ui.playpage.playlist.PlaylistItemListener

/**
 * The constructor is private; instances come from factory.create.
 */
class PageItemHolder private constructor(view: View, private val listener: PlaylistItemListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private var page: Page? = null
    private var parentMedia: MultitypeMedia? = null
    private val titleView: TextView

    fun bind(page: Page, parentMedia: MultitypeMedia, playingMediaId: Long) {
        this.page = page
        this.parentMedia = parentMedia

        // A row is highlighted only when its parent is the playing media and its page number
        // equals parent.currentPage; with currentPage 2, only the page-2 row of the playing media
        // turns pink.
        val isSelected = playingMediaId == parentMedia.id && page.page == parentMedia.currentPage
        titleView.text = itemView.context.getString(R.string.music_playlist_page_title, page.page, page.title)
        titleView.setTextColor(ThemeUtils.getColor(itemView.context, if (isSelected) R.color.pink else R.color.daynight_color_text_body_primary))
        // The tags, keyed by string resource ids, put the page count and media id on the item view
        // for code that reads the view.
        itemView.setTag(R.string.music_page_count_tag_key, parentMedia.totalPage)
        itemView.setTag(R.string.music_media_id_tag_key, parentMedia.id)
    }

    override fun onClick(v: View?) {
        // Only taps on the whole row count, and only after bind has set both fields.
        if (v == itemView && page != null && parentMedia != null) {
            listener?.onPageSelected(page!!, parentMedia!!)
        }
    }

    companion object factory {
        fun create(parent: ViewGroup, listener: PlaylistItemListener?): PageItemHolder {
            return PageItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.music_item_multitype_video_page, parent, false),
                listener)
        }
    }


    init {
        // The row view itself is the only click target registered.
        titleView = itemView.findViewById(R.id.page_title_txt)
        itemView.setOnClickListener(this)
    }
}
