/*
 * Shows a topic's active users as a ranked list, each row with avatar, name, badges, a follow
 * button and a rank marker. Click handlers are wired once per holder and look up the row's bean
 * through its position in a private copy of the users. Follow and unfollow go through a
 * FollowStateHelper that writes the result back into the bean, and each action reports a trace
 * event with the user id and topic id. The button's state is read from AttentionCache, and a
 * payload of 1 refreshes only that button.
 */
package com.bilibili.bplus.following.topic.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.player.AccountLoginHelper
import app.player.AppResources8
import app.player.AvatarBadgeBinder
import app.player.ButtonStateHelper
import app.player.FollowStateHelper
import app.player.FollowTraceHelper
import app.player.CardRouter
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.ListPositionHelper
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView
import com.facebook.drawee.view.GenericDraweeView
import tv.danmaku.bili.widget.AutoNightImageLayout

class ActiveUserAdapter(private val activity: Activity, datas: List<ActiveUsersResp.ActiveUsersBean>, private val topicId: Long) : RecyclerView.Adapter<CardViewHolder>() {

    /**
     * Filled with the same beans as datas at construction, so later changes to the caller's list
     * do not show here; the trace helper still gets the caller's list.
     */
    private val users = ArrayList<ActiveUsersResp.ActiveUsersBean>()
    private val followHelper: FollowStateHelper?

    private var payloads: List<Any>? = null
    /**
     * Read once at construction, so every row uses the same setting for the vip label and avatar
     * badge.
     */
    private val showVipLabel: Boolean
    private var context: Context? = null


    init {
        for (bean in datas) {
            users.add(bean)
        }
        val mid = BiliAccount.get(activity).mid
        followHelper = object : FollowStateHelper(activity, FollowTraceHelper(this, datas)) {
            override fun onFollowChanged(obj: Any, requestId: Long, result: Boolean) {
                super.onFollowChanged(obj, requestId, result)
                if (obj is ActiveUsersResp.ActiveUsersBean) {
                    // Keeps the bean's is_followed flag in step with the follow result: 1 after
                    // success, 0 otherwise.
                    obj.is_followed = if (result) 1 else 0
                }
            }
        }.setFollowSource(12)
        showVipLabel = CardRouter.isNewVipLabel()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // Kept so the follow click can check login state from the parent's context.
        context = parent.context
        val holder = CardViewHolder
                .create(parent.context, parent,
                        AppResources8.LayoutRes2.item_following_card_active_user_rank)
        holder.setOnClicks(View.OnClickListener {
            ListPositionHelper.runIfValidPosition(holder, users) { position ->
                val bean = users[position]
                var uid: Long = 0
                // A user not yet in AttentionCache gets a follow, which needs login first; a
                // followed user falls through to unfollow below; a row without user_info does
                // nothing.
                if (bean.user_info != null && !AttentionCache.getInstance().isFollowing(bean.user_info!!.uid)) {
                    val accountId = BiliAccount.get(context)
                    if (!accountId.isLoggedIn) {
                        // Sends the user to login and ends the click without following; the user
                        // must tap again afterwards.
                        AccountLoginHelper.startLoginFromActivity(activity, 0)
                        return@runIfValidPosition
                    }

                    if (bean.user_info != null && followHelper != null) {
                        val mid = BiliAccount.get(activity).mid
                        uid = bean.user_info!!.uid
                        followHelper.follow(bean, mid, bean.user_info!!.uid)
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_activepage_follow").pageTab().status().msg("" + uid).args("" + topicId).build())
                    }
                    // Ends the click after the follow branch so that the unfollow branch below is
                    // never reached in the same tap.
                    return@runIfValidPosition
                }
                if (bean.user_info != null && followHelper != null) {
                    val mid = BiliAccount.get(activity).mid
                    uid = bean.user_info!!.uid
                    followHelper.unfollow(bean, mid, bean.user_info!!.uid)
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_activepage_unfollow").pageTab().status().msg("" + uid).args("" + topicId).build())

                }
            }
        }, AppResources8.ViewIds.recommend_text)
        // Taps on the picture or the row root report a click event and open the user's space; rows
        // without user_info ignore the tap.
        holder.setOnClicks(View.OnClickListener {
            ListPositionHelper.runIfValidPosition(holder, users) { position ->
                val bean = users[position]
                var uid: Long = 0
                if (bean.user_info != null) {
                    uid = bean.user_info!!.uid
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_activepage_user_click").pageTab().status().msg("" + uid).args("" + topicId).build())

                    CardRouter.openAuthorSpace(parent.context, uid)
                }
            }
        }, AppResources8.ViewIds.rl_pic, AppResources8.ViewIds.rl_root)
        return holder
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: List<Any>) {
        this.payloads = payloads
        // The base implementation forwards to the two-argument overload, so payloads is always set
        // before that overload reads it.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(viewHolder: CardViewHolder, position: Int) {
        // Positions outside the copied list are skipped, leaving the holder as it was.
        if (position < 0 || position >= users.size) {
            return
        }
        val bean = users[position]
        // Partial refresh: payload 1 only updates the follow button state
        if (payloads!!.isNotEmpty()) {
            val cmd = payloads!![0] as Int
            if (cmd == 1 && bean.user_info != null) {
                ButtonStateHelper.setButtonState(viewHolder,
                        AppResources8.ViewIds.recommend_text,
                        AttentionCache.getInstance().isFollowing(bean.user_info!!.uid))
            }
        }

        // Any non-empty payload ends binding here, even one other than 1, so a partial refresh
        // never rebinds the avatar, name or rank.
        if (payloads!!.isNotEmpty()) {
            return
        }
        if (bean.user_info != null) {
            ButtonStateHelper.setButtonState(viewHolder,
                    AppResources8.ViewIds.recommend_text,
                    AttentionCache.getInstance().isFollowing(bean.user_info!!.uid))

            viewHolder.setImageUrl(AppResources8.ViewIds.card_user_avatar, bean.user_info!!.face, AppResources8.DrawableRes.ic_noface)
            viewHolder.setText(AppResources8.ViewIds.tv_name, bean.user_info!!.uname)

            viewHolder.findView<View>(AppResources8.ViewIds.tv_name).requestLayout()

            // Verification badges on avatar and name are bound only when official_verify is
            // present; the vip data goes to both.
            if (bean.user_info!!.official_verify != null) {
                val verifyInfo = bean.user_info!!.official_verify
                val type = verifyInfo!!.type
                AvatarBadgeBinder.bind(viewHolder.findView<View>(AppResources8.ViewIds.card_user_avatar)
                        as GenericDraweeView, type, bean.user_info!!.vip, showVipLabel)

                AvatarBadgeBinder.bind(viewHolder.findView<View>(AppResources8.ViewIds.tv_name)
                        as TintTextView, type, bean.user_info!!.vip)
            }


            val vipLabel = viewHolder.findView<AutoNightImageLayout>(AppResources8.ViewIds.following_vip_label)

            // Each branch sets the label's visibility, so a recycled holder never keeps a previous
            // user's label.
            if (showVipLabel) {
                val path = bean.user_info?.vip?.label?.path

                if (!TextUtils.isEmpty(path)) {
                    vipLabel.visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImage(bean.user_info?.vip?.label?.path, vipLabel.imageView)
                } else {
                    vipLabel.visibility = View.GONE
                }
            } else{
                vipLabel.visibility = View.GONE
            }
        }

        // The rank marker is bound even when user_info is null: the top three positions get their
        // own images and hide the number.
        when (position) {
            0 -> {
                viewHolder.setImageResource(AppResources8.ViewIds.iv_rank_bg,
                        AppResources8.DrawableRes.ic_active_user_rank_1)
                viewHolder.setVisibility2(AppResources8.ViewIds.tv_rank_num, View.GONE)
            }
            1 -> {
                viewHolder.setImageResource(AppResources8.ViewIds.iv_rank_bg,
                        AppResources8.DrawableRes.ic_active_user_rank_2)
                viewHolder.setVisibility2(AppResources8.ViewIds.tv_rank_num, View.GONE)
            }
            2 -> {
                viewHolder.setImageResource(AppResources8.ViewIds.iv_rank_bg,
                        AppResources8.DrawableRes.ic_active_user_rank_3)
                viewHolder.setVisibility2(AppResources8.ViewIds.tv_rank_num, View.GONE)
            }
            else -> {
                viewHolder.setImageResource(AppResources8.ViewIds.iv_rank_bg,
                        AppResources8.DrawableRes.ic_active_user_rank_bg)
                // Ranks are 1-based, so position 3 shows "4" over the generic background.
                viewHolder.setTextOrHide(AppResources8.ViewIds.tv_rank_num,
                        "" + (position + 1))
            }
        }
    }

    override fun getItemCount(): Int {
        return users.size
    }
}
