/*
 * Binds a card that shows two live recommendations side by side from a TwoItemCardItem, using only
 * the first two entries of its items list. The companion inflates the layout, and the holder looks
 * up every slot view once when it is built. Click listeners are set once in init and read data
 * when the click happens, so a recycled holder acts on whatever item was bound last. bindData
 * fills each slot from its matching entry, then passes the more button to bindMoreButton.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import appcommon.R
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.lib.image.ImageLoader
import com.bilibili.pegasus.api.modelv2.TwoItemCardItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

class LiveUpRcmdCard : BaseCard<LiveUpRcmdCard.LiveUpRcmdHolder, TwoItemCardItem>() {
    companion object {
        fun create(parent: ViewGroup): LiveUpRcmdHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_pegasus_single_row_live_up_rcmd, parent, false)
            return LiveUpRcmdHolder(view)
        }
    }

    override val viewType: Int get() {
        return CardTypes2.liveRcmd()
    }

    class LiveUpRcmdHolder(itemView: View) : BaseCardHolder<TwoItemCardItem>(itemView) {

        private val badgeView1: TextView = findView(R.id.badge_1) as TextView
        private val titleView1: TextView = findView(R.id.title_1) as TextView
        private val onlineView1: TextView = findView(R.id.online_1) as TextView
        private val upNameView1: TextView = findView(R.id.up_name_1) as TextView
        private val coverView1: ImageView = findView(R.id.cover_1) as ImageView

        private val badgeView2: TextView = findView(R.id.badge_2) as TextView
        private val titleView2: TextView = findView(R.id.title_2) as TextView
        private val onlineView2: TextView = findView(R.id.online_2) as TextView
        private val upNameView2: TextView = findView(R.id.up_name_2) as TextView
        private val coverView2: ImageView = findView(R.id.cover_2) as ImageView

        private val moreView: View = findView(R.id.more)
        init {
            // One listener serves both titles and covers. It maps the clicked view's id to a slot
            // entry; for example, a tap on cover_2 picks items[1]. It returns without acting when
            // the list or that entry is missing, or when the id is not one of the four.
            val listener = View.OnClickListener { view ->
                val id = view.id
                val items = when (id) {
                    R.id.title_1, R.id.cover_1 -> {
                        data.items?.get(0) ?: return@OnClickListener
                    }
                    R.id.title_2, R.id.cover_2 -> {
                        data.items?.getOrNull(1) ?: return@OnClickListener
                    }
                    else -> return@OnClickListener
                }
                getActionHelper()?.jumpToUri(itemView.context, items)
            }
            val views = arrayOf(titleView1, coverView1, titleView2, coverView2)
            for (view in views) {
                view.setOnClickListener(listener)
            }
            // This uses the same id-to-entry mapping for the uploader names, but the chosen item
            // goes to bindDescButton instead of a jump.
            val listener1 = View.OnClickListener listener@{ view ->
                val id = view.id
                val items = when (id) {
                    R.id.up_name_1 -> {
                        data.items?.get(0) ?: return@listener
                    }
                    R.id.up_name_2 -> {
                        data.items?.getOrNull(1) ?: return@listener
                    }
                    else -> return@listener
                }
                getActionHelper()?.bindDescButton(itemView.context, items)
            }
            val views1 = arrayOf(upNameView1, upNameView2)
            for (view in views1) {
                view.setOnClickListener(listener1)
            }
            // A long press anywhere on the card opens the same three-point menu, anchored at
            // moreView. Returning true consumes the event, so no click fires on release.
            itemView.setOnLongClickListener {
                getActionHelper()?.showThreePointMenu(this@LiveUpRcmdHolder, moreView, true)
                true
            }
            // Here the menu is anchored at the tapped view itself rather than at the card.
            moreView.setOnClickListener {
                getActionHelper()?.showThreePointMenu(this@LiveUpRcmdHolder, it)
            }

        }

        override fun bindData() {
            // getOrNull keeps a list with fewer than two entries from throwing. An absent entry
            // leaves that slot's views as they were.
            val items1 = data.items?.getOrNull(0)
            if (items1 != null) {
                titleView1.text = items1.title
                // Online count and badge are optional and go through setTextOrHide. Title and
                // uploader name are assigned directly, so a null descButton yields empty text.
                onlineView1.setTextOrHide(items1.online)
                badgeView1.setTextOrHide(items1.badge)
                upNameView1.text = items1.descButton?.text
                ImageLoader.getInstance().loadImage(items1.cover, coverView1)
            }

            val items2 = data.items?.getOrNull(1)
            if (items2 != null) {
                titleView2.text = items2.title
                onlineView2.setTextOrHide(items2.online)
                badgeView2.setTextOrHide(items2.badge)
                upNameView2.text = items2.descButton?.text
                ImageLoader.getInstance().loadImage(items2.cover, coverView2)
            }

            bindMoreButton(moreView)
        }

    }

}
