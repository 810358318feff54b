/*
 * Shows the signed-in user's VIP state, or a login prompt, and keeps it current by listening to
 * account events. bindData chooses between a background refresh, the cached account info and the
 * login prompt, then subscribes the holder; onRecycled unsubscribes it. Every display state sets
 * the visibility, texts and item.uri it needs, because a recycled holder keeps whatever the last
 * state left behind. item.uri also decides where a card tap goes.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.player.AppResources4.ColorIds
import app.player.AppResources4.DrawableIds
import app.player.AppResources4.IdRes
import app.player.AppResources4.StringIds
import app.player.CalendarFormatter.formatDate
import bolts.Task
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.model.AccountInfo
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.modelv2.VipCardItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import tv.danmaku.android.log.BLog

class VipCardHolder(itemView: View) : BaseCardHolder<VipCardItem>(itemView), AccountListener {
    private val avatar: StaticImageView = itemView.findViewById(IdRes.avatar)
    private val bigMarkView: ImageView = itemView.findViewById(IdRes.big_mark)
    private val buttonView: TextView = itemView.findViewById(IdRes.button)
    private val titleView: TextView = itemView.findViewById(IdRes.title)
    private val descView: TagTintTextView = itemView.findViewById(IdRes.desc)
    private val loadingView: ProgressBar = itemView.findViewById(IdRes.loading)

    /**
     * The card tap is honored only while the button is visible, so it is ignored during loading
     * and in the frozen state, because both of those hide the button.
     */
    private val isButtonShown: Boolean
        get() = buttonView.visibility == View.VISIBLE

    private val context: Context
        get() = itemView.context

    init {
        itemView.setOnClickListener { if (isButtonShown) actionHelper?.jumpToUri(itemView.context, item) }
    }

    override fun onRecycled() {
        // Unsubscribes from the same four topics that bindData subscribes to, so a recycled holder
        // no longer reacts to account events.
        BiliAccount.getInstance(context).unsubscribe(this, Topic.ACCOUNT_INFO_UPDATE, Topic.SIGN_OUT, Topic.TOKEN_INVALID, Topic.TOKEN_REFRESHED)
        BLog.d("VipCard", "Recycling card with removing account listener")
    }

    override fun bindData() {
        val account = BiliAccount.getInstance(context)
        if (account.isLoggedIn) {
            // freshData asks for a network refresh before showing data; bindAccountInfo clears it,
            // so the next bind of the same item draws from the cached info instead.
            if (item.freshData) {
                fetchAccountInfo()
            } else {
                bindAccountInfo()
            }
        } else {
            showLoginPrompt()
        }
        // Subscribing again while the holder is still registered, for example on a rebind without
        // recycling, throws IllegalStateException; the exception is logged and binding carries on.
        try {
            BiliAccount.getInstance(context).subscribe(this, Topic.ACCOUNT_INFO_UPDATE, Topic.SIGN_OUT, Topic.TOKEN_INVALID, Topic.TOKEN_REFRESHED)
            BLog.d("VipCard", "Binding card with account listener.")
        } catch (e: IllegalStateException) {
            BLog.e("VipCard", "vip card passport listener already registered.", e)
        }
    }

    override fun onChange(topic: Topic?) {
        // ACCOUNT_INFO_UPDATE redraws from the cached info and SIGN_OUT shows the login prompt;
        // TOKEN_INVALID, TOKEN_REFRESHED and a null topic all start a new refresh.
        when (topic) {
            Topic.ACCOUNT_INFO_UPDATE -> bindAccountInfo()
            Topic.SIGN_OUT -> showLoginPrompt()
            else -> fetchAccountInfo()
        }
    }

    /**
     * A successful refresh leaves the loading view to a later bindAccountInfo or showLoginPrompt.
     * A failed refresh rebinds the cached account info.
     */
    private fun fetchAccountInfo() {
        val account = BiliAccount.getInstance(context)
        if (account.isLoggedIn) {
            // Show the loading state on the UI thread, then refresh the account info in the background.
            Task.call({ showLoading() }, Task.UI_THREAD_EXECUTOR)
                    .continueWith({
                        // Runs on a background thread after showLoading has finished on the UI
                        // thread; the next step returns to the UI thread because it may touch
                        // views.
                        BiliAccount.getInstance(context).refreshAccountInfo()
                    }, Task.BACKGROUND_EXECUTOR)
                    .continueWith({ task ->
                        if (task.isFaulted) {
                            BLog.e("VipCard", "vip card account info refresh failed.", task.error)
                            bindAccountInfo()
                        }
                    }, Task.UI_THREAD_EXECUTOR)
        } else {
            showLoginPrompt()
        }
    }

    private fun showLoading() {
        avatar.visibility = View.INVISIBLE
        bigMarkView.visibility = View.INVISIBLE
        buttonView.visibility = View.INVISIBLE
        titleView.visibility = View.INVISIBLE
        descView.visibility = View.INVISIBLE
        loadingView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    private fun showLoginPrompt() {
        hideLoading()
        avatar.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        buttonView.visibility = View.VISIBLE
        bigMarkView.visibility = View.GONE
        descView.visibility = View.GONE

        ImageLoader.getInstance().loadImage(null, avatar)
        buttonView.setText(StringIds.pegasus_login)
        titleView.setText(StringIds.operation_vip_card_login_hint)

        // A card tap in this state goes to the login page.
        item.uri = "bilibili://login"
    }

    private fun bindAccountInfo(info: AccountInfo? = null) {
        hideLoading()
        val account = BiliAccount.getInstance(context)
        if (account.isLoggedIn) {
            // Uses the explicit info when one is given, otherwise the cached accountInfo2; with
            // neither, it returns with only the loading view hidden.
            val current = info ?: account.accountInfo2 ?: return
            item.freshData = false
            val vipInfo = current.vipInfo
            // Little VIP is checked first, so it wins over every other state, and a little VIP who
            // is also an effective year VIP gets the year text. Otherwise a frozen VIP shows the
            // frozen state even if still effective, a year VIP beats a plain VIP, and a non-VIP or
            // a missing vipInfo gets the purchase hint.
            if (vipInfo != null && current.isLittleVip) {
                if (vipInfo.isEffectiveYearVip) {
                    showLittleVipStatus(current, StringIds.operation_vip_card_vip_year_fool)
                } else {
                    showLittleVipStatus(current, StringIds.operation_vip_card_vip_fool)
                }
            } else if (vipInfo != null) {
                if (vipInfo.isFrozen) {
                    showFrozenStatus(current)
                } else if (vipInfo.isEffectiveYearVip) {
                    showVipStatus(current, StringIds.operation_vip_card_vip_year)
                } else if (vipInfo.isEffectiveVip) {
                    showVipStatus(current, StringIds.operation_vip_card_vip)
                } else {
                    showPurchaseHint(current)
                }
            } else {
                showPurchaseHint(current)
            }
        }
    }

    private fun showPurchaseHint(info: AccountInfo) {
        fillUserInfo(info)
        descView.setText(StringIds.operation_vip_card_purchase_hint)
        // Pink replaces the supplementary color that fillUserInfo has just set.
        descView.setTextColorById(ColorIds.daynight_pink_vip)
        buttonView.setText(StringIds.operation_vip_card_open)
    }

    private fun showVipStatus(info: AccountInfo, @StringRes vipStatusText: Int) {
        val context = context
        // Vector drawables go through VectorDrawableCompat so they also load on older platforms.
        val dr = VectorDrawableCompat.create(context.resources, DrawableIds.ic_vector_info_vip, null)
        bigMarkView.setImageDrawable(dr)
        showExpireStatus(info, vipStatusText, ColorIds.daynight_pink_vip)
    }

    private fun showLittleVipStatus(info: AccountInfo, @StringRes vipStatusText: Int) {
        bigMarkView.setImageResource(DrawableIds.ic_little_vip_18)
        showExpireStatus(info, vipStatusText, ColorIds.br_green_light_2)
    }

    private fun showExpireStatus(info: AccountInfo, @StringRes vipStatusText: Int, @ColorRes statusColor: Int) {
        fillUserInfo(info)
        val vipInfo = info.vipInfo ?: return
        bigMarkView.visibility = View.VISIBLE
        buttonView.setText(StringIds.operation_vip_card_continue)
        // The desc line is a tag span: the status text drawn in statusColor, followed by the
        // expiry sentence with vipInfo.endTime formatted as a date.
        val expireString = context.getString(StringIds.operation_vip_card_expire, formatDate(vipInfo.endTime))
        descView.createTagSpan()
                .setText(context.getText(vipStatusText))
                .setTextRes(statusColor)
                .setPendingText(expireString)
                .show()
    }

    private fun showFrozenStatus(info: AccountInfo) {
        fillUserInfo(info)
        // Hiding the button here also turns card taps off through isButtonShown, even though
        // fillUserInfo has set the buy link.
        bigMarkView.visibility = View.GONE
        buttonView.visibility = View.GONE
        descView.setText(StringIds.operation_vip_card_vip_frozen)
    }

    private fun fillUserInfo(info: AccountInfo) {
        avatar.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        // Every logged-in state starts from the buy link; only showLoginPrompt points item.uri
        // anywhere else.
        item.uri = "bilibili://user_center/vip/buy/33"
        ImageLoader.getInstance().loadImage(info.avatar, avatar)
        titleView.text = info.userName
        descView.visibility = View.VISIBLE
        buttonView.visibility = View.VISIBLE
        // Resets the desc color each time, since showPurchaseHint turns it pink and the holder may
        // be reused for another state.
        descView.setTextColor(ContextCompat.getColor(context, ColorIds.daynight_color_text_supplementary_dark))
    }
}
