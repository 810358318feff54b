/*
 * Shows two recommended entries side by side in one card, each half with a title, online count,
 * uploader name, cover, badge and icon. The constructor looks up the views of both halves and
 * wires the clicks once. bindData later fills the views from item.items, with entry 0 feeding the
 * first half and entry 1 the second. The click handlers read item at click time, so they follow
 * whatever was bound last. Every action goes through actionHelper and is skipped while it is null.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.AppResources4.IdRes
import app.player.findView
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.pegasus.api.modelv2.TwoItemCardItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardIconHelper

class TwoItemCardHolder(itemView: View) : BaseCardHolder<TwoItemCardItem>(itemView) {
    private val title1: TextView = findView(IdRes.title_1)
    private val online1: TextView = findView(IdRes.online_1)
    private val upName1: TextView = findView(IdRes.up_name_1)
    private val cover1: ImageView = findView(IdRes.cover_1)
    private val badge1: TagView = findView(IdRes.badge_1)

    private val title2: TextView = findView(IdRes.title_2)
    private val online2: TextView = findView(IdRes.online_2)
    private val upName2: TextView = findView(IdRes.up_name_2)
    private val cover2: ImageView = findView(IdRes.cover_2)
    private val badge2: TagView = findView(IdRes.badge_2)
    private val more: View = findView(IdRes.more)


    init {
        // The title and cover of a half share one handler that picks the entry by view id, so a
        // tap on cover_2 opens entry 1; a missing entry or an unknown id returns without
        // navigating.
        listOf<View>(title1, cover1, title2, cover2).forEach {
            it.setOnClickListener(View.OnClickListener { clicked ->
                val item = when (clicked.id) {
                    IdRes.title_1, IdRes.cover_1 -> item.items?.getOrNull(0)
                            ?: return@OnClickListener
                    IdRes.title_2, IdRes.cover_2 -> item.items?.getOrNull(1)
                            ?: return@OnClickListener
                    else -> return@OnClickListener
                }
                actionHelper?.jumpToUri(itemView.context, item)
            })
        }

        // An up name click goes to bindDescButton for the entry of its own half. A null entry
        // makes the click do nothing.
        listOf<TextView>(upName1, upName2).forEach {
            it.setOnClickListener(View.OnClickListener { clicked ->
                val item = when (clicked.id) {
                    IdRes.up_name_1 -> item.items?.get(0)
                            ?: return@OnClickListener
                    IdRes.up_name_2 -> item.items?.getOrNull(1)
                            ?: return@OnClickListener
                    else -> return@OnClickListener
                }
                actionHelper?.bindDescButton(itemView.context, item)
            })
        }

        // A long press anywhere on the card opens the same menu, anchored on the more button;
        // returning true consumes the press so no click follows it.
        more.setOnClickListener { actionHelper?.showThreePointMenu(this, it) }
        itemView.setOnLongClickListener {
            actionHelper?.showThreePointMenu(this@TwoItemCardHolder, more, true)
            true
        }
    }

    override fun bindData() {
        // Binding only runs with at least two entries: a null list, or a list of one or none,
        // leaves every view as it was, and a null entry leaves its own half as it was.
        item.items
                ?.takeIf { it.size >= 2 }
                ?.run {
                    this[0]?.apply {
                        title1.text = title
                        online1.text = online
                        upName1.text = descButton?.text
                        badge1.createTagParams().setText(badge).display(true)
                        ImageLoader.getInstance().loadImage(cover, cover1)
                        online1.setCompoundDrawablesWithIntrinsicBounds(CardIconHelper.Icons.iconRes(iconType), 0, 0, 0)
                    }
                    this[1]?.apply {
                        title2.text = title
                        online2.text = online
                        upName2.text = descButton?.text
                        badge2.createTagParams().setText(badge).display(true)
                        ImageLoader.getInstance().loadImage(cover, cover2)
                        online2.setCompoundDrawablesWithIntrinsicBounds(CardIconHelper.Icons.iconRes(iconType), 0, 0, 0)
                    }
                    bindMoreButton(more)
                }
    }
}
