/*
 * Shows a row of square user avatars and opens a user's author space when one is tapped.
 * createViewHolder inflates the item layout, sizes the picture to imageSize on both sides and
 * attaches a PicClickListener that keeps the data list it was given. bindItem treats each item as
 * a UserProfile and loads its face image. On a click, the listener resolves the holder's position
 * in that kept list at click time.
 */
package com.bilibili.bplus.followingcard.card.imageTextCard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bilibili.base.BiliContext
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.UserProfile
import com.bilibili.bplus.followingcard.helper.ListPositionHelper
import com.bilibili.bplus.followingcard.widget.FollowingBorderImageView
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import app.player.TypedItem
import app.player.CardRouter

/**
 * imageSize is written to both width and height, so every picture is a square of that size.
 */
class ActiveUserPicAdapter(context: Context?, private val imageSize: Int) :
    BaseCardAdapter<Any>(context) {
    override fun bindItem(item: TypedItem, holder: CardViewHolder, payloads: MutableList<Any?>) {
        // Every item bound here must be a UserProfile, or the cast throws.
        bindProfile((item as UserProfile), holder, payloads)
    }

    override fun createViewHolder(
        parent: ViewGroup, datas: List<Any>
    ): CardViewHolder {
        val holder: CardViewHolder = CardViewHolder.create(
            context ?: parent.context ?: BiliContext.application(), parent,
            FollowingCardR.layout.item_following_card_active_user_item_pic
        )
        val imageView: FollowingBorderImageView = holder.findView<View>(FollowingCardR.id.iv_pic) as FollowingBorderImageView
        imageView.getLayoutParams().height = imageSize
        imageView.getLayoutParams().width = imageSize
        // The listener captures this holder and the datas list, so a click maps to that list and
        // not to a later one.
        holder.setOnClicks(PicClickListener(holder, datas, parent), FollowingCardR.id.iv_pic)
        return holder
    }

    protected fun bindProfile(item: UserProfile, holder: CardViewHolder, payloads: List<Any?>) {
        // A missing info or face gives an empty URL, and ic_noface is the fallback drawable.
        holder.setAllDayImage(
            FollowingCardR.id.iv_pic, item.info?.face ?: "", FollowingCardR.drawable.ic_noface
        )
    }

    private class PicClickListener(
        private val holder: CardViewHolder,
        private val items: List<Any>,
        private val parent: ViewGroup
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            ListPositionHelper.runIfValidPosition(
                holder, items
            ) { position: Int ->
                val profile = items.get(position) as UserProfile
                // No navigation happens when info or uid is null.
                if (profile.info?.uid != null) {
                    CardRouter.openAuthorSpace(parent.context, (profile.info?.uid!!))
                }
            }
        }
    }
}
