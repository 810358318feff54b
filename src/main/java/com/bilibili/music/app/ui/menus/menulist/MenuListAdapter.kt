/*
 * Shows a list of MenuListPage.Menu entries in a RecyclerView, using the album layout or the menu
 * layout depending on the holder type string given at construction. Callers fill the list with
 * setMenus or addMenus, choose which figure each row shows with updateSortMode, and register a
 * listener that receives the tapped menu. Every holder's bind reads the adapter's shared sortMode
 * to choose between play count, collect count or a relative time. updateSortMode changes no rows
 * by itself, so visible rows show a new mode only once they are bound again.
 */
package com.bilibili.music.app.ui.menus.menulist

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import res.R
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.base.utils.NumberFormatter
import app.player.TimeFormatter3 as RelativeTimeFormatter
import app.player.DensityUtils
import com.bilibili.music.app.domain.menus.MenuListPage
import com.facebook.drawee.view.SimpleDraweeView

/**
 * holderType applies to the whole list: "album" gives view type 0 for every row, and any other
 * value gives 1.
 */
class MenuListAdapter(private var holderType: String) : RecyclerView.Adapter<MenuListAdapter.BaseViewHolder>() {

    companion object

    interface OnItemClickListener {
        fun onMenuClick(menu: MenuListPage.Menu)
    }

    /**
     * Adapter positions index straight into this list.
     */
    private val menus = ArrayList<MenuListPage.Menu>()
    // 0, 3, 4: show a time; 1: show play count; 2: show collect count
    private var sortMode = 1
    /**
     * Until a listener is set, taps on rows do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItemViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * The click handlers read adapterPosition at tap time instead of keeping the position from
     * creation, because holders are reused for other rows. A negative value (-1 while a row is
     * being removed or laid out) is skipped, so menus is never indexed out of range.
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            0 -> return AlbumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_item_song_album, parent, false)).apply {
                itemView.setOnClickListener {
                    val position = adapterPosition
                    if (position >= 0) {
                        listener?.onMenuClick(menus[position])
                    }
                }
            }

            1 -> return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_item_song_menu, parent, false)).apply {
                // Only the menu layout gets its cover area resized for a three-column grid.
                setCoverSize()
                itemView.setOnClickListener {
                    val position = adapterPosition
                    if (position >= 0) {
                        listener?.onMenuClick(menus[position])
                    }
                }
            }

            else -> return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_item_song_menu, parent, false))
        }
    }

    fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        val item = menus[position]
        holder.bind(item)
    }

    /**
     * A single adapter never mixes layouts, since the type depends only on holderType and not on
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return when (holderType) {
            "album" -> 0

            else -> 1
        }
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    /**
     * Maps a sort tab index to a sortMode. For example, album tab 1 gives 4 (patime), menu tab 2
     * gives 2 (collect count), and an unknown index falls back to 1 (play count).
     */
    fun updateSortMode(position: Int) {
        sortMode = when (holderType) {
            "album" -> {
                when (position) {
                    0 -> 3
                    1 -> 4
                    else -> 1
                }
            }
            else -> {
                when (position) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    else -> 1
                }
            }
        }
    }

    /**
     * Copies the elements into the adapter's own list and then rebinds every row.
     */
    fun setMenus(menus: List<MenuListPage.Menu>) {
        this.menus.clear()
        this.menus.addAll(menus)
        notifyDataSetChanged()
    }

    /**
     * Appends a further page and refreshes every row rather than only the inserted range.
     */
    fun addMenus(menus: List<MenuListPage.Menu>) {
        this.menus.addAll(menus)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Both item layouts must contain all of these ids, because a lookup that returns null fails as
     * soon as the holder is built.
     */
    open inner class BaseViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val displayNumView: TextView = itemView.findViewById(R.id.tv_display_num)
        private val favoriteNumView: TextView = itemView.findViewById(R.id.tv_favorite_num)
        private val ctimeView: TextView = itemView.findViewById(R.id.tv_ctime)
        private val coverView: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val favoriteLayout: View = itemView.findViewById(R.id.layout_favorite_count)
        private val playLayout: View = itemView.findViewById(R.id.layout_play_count)

        open fun bind(menu: MenuListPage.Menu) {
            titleView.text = menu.title
            // Requests the middle-size variant of the cover URL.
            ImageLoader.load(ImageUrlUtils.toMiddleImageUrl(itemView.context, menu.getCoverUrl()), coverView as ImageView)

            // Each branch sets the visibility of all three areas, since a recycled view may still
            // show another mode. A value outside 0–4 leaves them as they were.
            when (sortMode) {
                2 -> {
                    // show collect count
                    playLayout.visibility = View.GONE
                    ctimeView.visibility = View.GONE
                    favoriteLayout.visibility = View.VISIBLE
                    favoriteNumView.text = NumberFormatter.formatCount(menu.collectNum.toLong())
                }

                0,
                3,
                4 -> {
                    // show create time
                    val ctime = when (sortMode) {
                        3 -> menu.pbtime
                        4 -> menu.patime
                        else -> menu.ctime
                    }
                    favoriteLayout.visibility = View.GONE
                    playLayout.visibility = View.GONE
                    ctimeView.visibility = View.VISIBLE
                    val createTimeFormat = itemView.context.getString(R.string.music_menu_create_time)
                    ctimeView.text = String.format(createTimeFormat,
                            RelativeTimeFormatter.formatRelativeTime(itemView.context, ctime))
                }

                1 -> {
                    // show play count
                    favoriteLayout.visibility = View.GONE
                    playLayout.visibility = View.VISIBLE
                    ctimeView.visibility = View.GONE
                    displayNumView.text = NumberFormatter.formatCount(menu.playNum)
                }
            }
        }
    }

    inner class MenuViewHolder(root: View) : BaseViewHolder(root) {

        private val missevanIcon: TintImageView = itemView.findViewById(R.id.iv_missevan)
        private val maskView: View = root.findViewById(R.id.iv_mask)

        override fun bind(menu: MenuListPage.Menu) {
            super.bind(menu)
            // The icon is set in both directions, because a reused holder may have shown it for an
            // earlier row.
            missevanIcon.visibility = if (menu.type == 4) View.VISIBLE else View.GONE
        }

        fun setCoverSize() {
            // Three columns with four 11dp gaps. For example, a 1080 px screen at density 3 gives
            // 33 px per gap, so (1080 − 132) / 3 = 316. The mask height is set to that width, and
            // its parent is treated as a LinearLayout.
            val width = (Resources.getSystem().displayMetrics.widthPixels - DensityUtils.dpToPx(itemView.context, 11f) * 4) / 3
            maskView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width)
        }
    }

    inner class AlbumViewHolder(root: View) : BaseViewHolder(root) {

        private val payTag: TextView = itemView.findViewById(R.id.tv_pay_tag)
        private val author: TextView = itemView.findViewById(R.id.tv_author)

        override fun bind(menu: MenuListPage.Menu) {
            super.bind(menu)
            // The pay tag is always hidden, whatever the menu holds.
            payTag.visibility = View.GONE
            author.text = menu.getMbNames()
        }
    }
}
