/*
 * Shows the items of one converge list as rows, picking each row's title style, description lines,
 * cover text, click target and overflow menu from the item's goTo value ("av", "article", "live"
 * or anything else). setConvergeList copies the list's items into the adapter's own list, and
 * ConvergeViewHolder.bind reads them by position. The whole ConvergeList is also kept, so that
 * every row click can report the list's title and param along with the item. Until setConvergeList
 * is first called, the adapter reports zero rows.
 */
package com.bilibili.pegasus.promo.converge

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.AppResources4
import app.player.CategoryReporter
import app.player.SpmidParamsKt.aggrListSpmidMap
import app.player.findView
import app.player.getItemString
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.common.widget.ListMenus
import com.bilibili.commons.StringUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.menu.MenuItem2
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.ConvergeItem
import com.bilibili.pegasus.api.modelv2.ConvergeList
import com.bilibili.pegasus.card.base.CardIconHelper
import com.bilibili.pegasus.router.PegasusRouter
import com.bilibili.pegasus.widgets.BadgeWidgets
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

class ConvergeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept only so the click handlers can pass its title and param to CategoryReporter.
     */
    private var convergeList: ConvergeList? = null

    /**
     * Stays null until the first setConvergeList call, and getItemCount returns 0 while it is
     * null.
     */
    private var items: MutableList<ConvergeItem>? = null

    override fun getItemCount(): Int {
        return if (items != null) {
            items!!.size
        } else {
            0
        }
    }

    /**
     * The first call only creates the list. Later calls clear it and notify before refilling it,
     * so earlier rows are dropped. If convergeList.items is null, the list stays empty; for
     * example, a second call with 3 items leaves exactly those 3.
     */
    fun setConvergeList(convergeList: ConvergeList) {
        this.convergeList = convergeList
        if (items == null) {
            items = ArrayList()
        } else {
            items?.clear()
            notifyDataSetChanged()
        }
        if(convergeList.items != null) {
            items?.addAll(convergeList.items!!)
            notifyDataSetChanged()
        }
    }

    /**
     * onCreateViewHolder only ever builds a ConvergeViewHolder, so the safe cast always finds one
     * here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ConvergeViewHolder)?.bind(items, position, convergeList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ConvergeViewHolder.create(parent)
    }

    /**
     * Each view is looked up once, when the holder is built, and reused on every bind.
     */
    private class ConvergeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView = findView(AppResources4.IdRes2.cover) as StaticImageView
        /**
         * This lookup has no cast, and setCoverRightText accepts a null view.
         */
        private val coverRightTextView = itemView.findViewById<TintTextView>(AppResources4.IdRes2.cover_right_text)
        private val titleView = findView(AppResources4.IdRes2.title) as TintTextView
        private val descLeftView = findView(AppResources4.IdRes2.desc_left) as VectorTextView
        private val descRightView = findView(AppResources4.IdRes2.desc_right) as VectorTextView
        private val moreButton = findView(AppResources4.IdRes2.more) as FixedPopupAnchor

        companion object {
            fun create(parent: ViewGroup): ConvergeViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(AppResources4.LayoutIds.bili_app_item_converge_list, parent, false)
                return ConvergeViewHolder(itemView)
            }
        }

        /**
         * Positions outside the list are skipped, so no view is touched. Listeners are set again
         * on each bind because holders are recycled between items.
         */
        fun bind(list: List<ConvergeItem>?, position: Int, convergeList: ConvergeList?) {
            if (list != null && position < list.size) {
                val item = list[position]
                bindTitleAndDesc(item, titleView, descLeftView, descRightView)
                setCoverRightText(coverRightTextView, item.coverRightText, item.goTo)

                ImageLoader.getInstance().loadImage(item.cover, coverView)

                // "av" items open their uri with extra routing arguments. "live" items open a room
                // from item.param and report a literal "live". Every other type opens its uri with
                // no extras.
                itemView.setOnClickListener {
                    when(item.goTo) {
                        "av" -> {
                            PegasusRouter.openUrl(it.context, item.uri, "721", "tm.aggr-list.0.0", aggrListSpmidMap())
                            CategoryReporter.reportCategoryEvent(convergeList?.title, item.goTo, item.param, convergeList?.param)
                        }
                        "live" -> {
                            PegasusRouter.openLiveRoom(it.context, item.param)
                            CategoryReporter.reportCategoryEvent(convergeList?.title, "live", item.param, convergeList?.param)
                        }
                        else -> {
                            PegasusRouter.openUrl(it.context, item.uri)
                            CategoryReporter.reportCategoryEvent(convergeList?.title, item.goTo, item.param, convergeList?.param)
                        }
                    }
                }

                // Only "av" rows get the overflow button, and its menu holds a single watch-later
                // entry keyed by item.param.
                if (item.goTo == "av") {
                    moreButton.visibility = View.VISIBLE
                    moreButton.setOnClickListener {
                        val menus: MutableList<MenuItem2> = arrayListOf()
                        menus.add(ListMenus.createWatchLaterItem(it.context, getItemString(AppResources4.TextIds.pegasus_converge_card), item.param, 0))
                        ListMenus.showFloatMenu(it.context, it, menus)
                    }
                } else {
                    moreButton.visibility = View.GONE
                }
            }
        }

        /**
         * The text shows only when the view exists, the text is non-empty and goTo is "av". In
         * every other case the view is hidden.
         */
        private fun setCoverRightText(view: TintTextView?, text: String?, goTo: String?) {
            if (view != null && !StringUtils.isEmpty(text) && goTo == "av") {
                view.text = text
                view.visibility = View.VISIBLE
            } else {
                view?.visibility = View.GONE
            }
        }

        /**
         * "av" rows get a plain title, while "article" and "live" rows get a badge next to the
         * title. All three show both description lines. Any other type gets a plain title and a
         * hidden first description.
         */
        private fun bindTitleAndDesc(item: ConvergeItem, view: TextView, view1: VectorTextView, view2: VectorTextView) {
            when (item.goTo) {
                "av" -> {
                    view.text = item.title
                    view1.visibility = View.VISIBLE
                    setDescText(view1, item.coverLeftTextFirst, item.coverLeftIconFirst)
                    view2.visibility = View.VISIBLE
                    setDescText(view2, item.coverLeftTextSecond, item.coverLeftIconSecond)
                }
                "article" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, view, item.title, item.badge)
                    view1.visibility = View.VISIBLE
                    setDescText(view1, item.coverLeftTextFirst, item.coverLeftIconFirst)
                    view2.visibility = View.VISIBLE
                    setDescText(view2, item.coverLeftTextSecond, item.coverLeftIconSecond)
                }
                "live" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, view, item.title, item.badge)
                    view1.visibility = View.VISIBLE
                    setDescText(view1, item.coverLeftTextFirst, item.coverLeftIconFirst)
                    view2.visibility = View.VISIBLE
                    setDescText(view2, item.coverLeftTextSecond, item.coverLeftIconSecond)
                }
                else -> {
                    view.text = item.title
                    view1.visibility = View.GONE
                }
            }
        }

        /**
         * The icon type is mapped to a drawable first. Only the popularity and location icons get
         * the supplementary dark text color; all other icons use the default styling.
         */
        private fun setDescText(view: VectorTextView, text: String?, iconType: Int) {
            val iconRes = CardIconHelper.Icons.iconRes(iconType)
            if(iconRes == AppResources4.DrawableIds.ic_info_popularity || iconRes == AppResources4.DrawableIds.ic_info_location) {
                view.setTextWithIcon(text, iconType, AppResources4.StringIds.daynight_color_text_supplementary_dark)
            } else {
                view.setTextWithIcon(text, iconType)
            }
        }
    }
}
