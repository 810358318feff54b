/*
 * Binds the recommended-user rows of a topic page: nickname, description, avatar with badges, a
 * divider and a follow button. createViewHolder picks a horizontal or vertical layout and stores
 * the list it receives in items. bindUser later reads items to find the last row, so it depends on
 * createViewHolder having run first. Clicking the avatar opens that user's space through the
 * fragment. Clicking the button follows or unfollows the user through a RecommendFollowHandler,
 * which exists only when the fragment implements that interface. Each of these actions reports an
 * event.
 */
package com.bilibili.bplus.followingcard.card.recommendCard

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.cardBean.RecommendUsersCard
import com.bilibili.bplus.followingcard.helper.ListPositionHelper
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import app.player.TypedItem
import com.bilibili.lib.account.BiliAccount
import com.facebook.drawee.view.GenericDraweeView
import app.player.AccountLoginHelper
import app.player.AvatarBadgeBinder
import app.player.ButtonStateHelper
import app.player.FollowingCardFragment

/**
 * userAdapter is not used for binding; it is only passed on to the follow handler's onFollow and
 * onUnfollow calls.
 */
class RecommendUserCardAdapter(
    private val horizontal: Boolean?,
    private val listFragment: FollowingCardFragment,
    private val userAdapter: RecommendUsersCardBinder.RecommendUserAdapter
) : BaseCardAdapter<TypedItem>(
    listFragment.getContext()
) {
    /**
     * Holds the list from the most recent createViewHolder call; bindUser compares a bean with
     * this list's last element by identity.
     */
    private var items: List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean>? = null
    private var followHandler: RecommendFollowHandler? = null

    init {
        // When the fragment does not implement RecommendFollowHandler, followHandler stays null
        // and follow clicks do nothing.
        if (listFragment is RecommendFollowHandler) {
            this.followHandler = listFragment as RecommendFollowHandler?
        }
    }

    override fun onBindViewHolder(typedItem: TypedItem, holder: CardViewHolder, list: MutableList<Any>) {
        bindUser((typedItem as RecommendUsersCard.TopicRcmdBean.RcmdUsersBean), holder, list)
    }

    override fun createViewHolder(
        viewGroup: ViewGroup,
        list: MutableList<TypedItem>
    ): CardViewHolder {
        // Every element of the list must be a RcmdUsersBean; this cast is the precondition for the
        // lookups done later.
        val list2: List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> = list as List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean>
        items = list2
        val holder: CardViewHolder
        // true picks the horizontal row layout; false picks the vertical one.
        if (horizontal!!) {
            holder = CardViewHolder.create(
                context,
                viewGroup,
                FollowingCardR.layout.item_following_card_recommend_item_horizontal
            )
        } else {
            holder = CardViewHolder.create(
                context,
                viewGroup,
                FollowingCardR.layout.item_following_card_recommend_item_vertical
            )
        }
        holder.setOnClick(FollowingCardR.id.recommend_text, object : View.OnClickListener {
            override fun onClick(view: View) {
                bindFollowAction(list2, holder)
            }
        })
        holder.setOnClick(FollowingCardR.id.card_user_avatar, object : View.OnClickListener {
            override fun onClick(view: View) {
                val position: Int = holder.getAdapterPosition()
                // A negative position means the holder has no current adapter position, so the
                // click is ignored.
                if (position < 0) {
                    return
                }
                val uid: Long = list2.get(position).uid
                listFragment.openUserSpace(uid)
                RecommendReporter.reportEvent("dt_topic_page_recommend_pic", uid, list2)
            }
        })
        return holder
    }

    protected fun bindUser(
        rcmdUsersBean: RecommendUsersCard.TopicRcmdBean.RcmdUsersBean,
        holder: CardViewHolder,
        list: List<Any>
    ) {
        // Partial update: payload 1 refreshes only the follow button
        if (!list.isEmpty()) {
            // Only the first payload is checked. For payloads [1], only the follow button is
            // refreshed. For any other non-empty payloads, nothing is rebound, because the full
            // bind below runs only when there are no payloads.
            if ((list.get(0) as Int) == 1) {
                ButtonStateHelper.setButtonState(holder, FollowingCardR.id.recommend_text, rcmdUsersBean.isFollow)
            }
        }
        if (list.isEmpty()) {
            // The exposure event is sent on every full bind, so it fires again whenever a row is
            // rebound.
            RecommendReporter.reportEvent("dt_topic_page_recommend_user", rcmdUsersBean.uid)
            holder.setText(FollowingCardR.id.txt_nickname, rcmdUsersBean.uname)
            holder.setText(
                FollowingCardR.id.txt_recommendDesc,
                rcmdUsersBean.recommend
            )
            holder.setAllDayImage(
                FollowingCardR.id.card_user_avatar,
                rcmdUsersBean.faceUrl,
                FollowingCardR.drawable.ic_noface
            )
            val user_avatar: GenericDraweeView? = holder.findView<View?>(FollowingCardR.id.card_user_avatar) as GenericDraweeView?
            AvatarBadgeBinder.bind(
                user_avatar,
                rcmdUsersBean.officalVerify,
                rcmdUsersBean.vip,
                listFragment.isAutoPlayEnabled()
            )
            ButtonStateHelper.setButtonState(holder, FollowingCardR.id.recommend_text, rcmdUsersBean.isFollow)
            // Hide the divider under the last user
            holder.setVisibility2(
                FollowingCardR.id.card_divider,
                if (items!!.get(items!!.size - 1) === rcmdUsersBean) View.INVISIBLE else View.VISIBLE
            )
        }
    }

    private fun bindFollowAction(
        list: List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean>,
        holder: CardViewHolder
    ) {
        if (followHandler == null) {
            return
        }
        ListPositionHelper.runIfValidPosition(
            holder,
            list
        ) { position: Int ->
            val rcmdUsersBean: RecommendUsersCard.TopicRcmdBean.RcmdUsersBean =
                list.get(position)
            val followHandler2 = followHandler
            // An unfollowed user goes down the follow path, which requires login. A logged-out
            // user gets the login screen with request code 0, and no follow call or report is
            // made.
            if (!rcmdUsersBean.isFollow) {
                if (!BiliAccount.get(
                        context
                    ).isLoggedIn
                ) {
                    AccountLoginHelper.startLoginFromFragment(listFragment, 0)
                    return@runIfValidPosition
                }
                followHandler2!!.onFollow(rcmdUsersBean.uid, userAdapter)
                RecommendReporter.reportEvent(
                    "dt_topic_page_recommend_follow",
                    rcmdUsersBean.uid,
                    list
                )
                return@runIfValidPosition
            }
            // An already-followed user is unfollowed without any login check.
            followHandler2!!.onUnfollow(rcmdUsersBean.uid, userAdapter)
            RecommendReporter.reportEvent(
                "dt_topic_page_recommend_unfollow",
                rcmdUsersBean.uid,
                list
            )
        }
    }
}
