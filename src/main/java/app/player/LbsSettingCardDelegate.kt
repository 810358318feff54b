/*
 * Binds the card shown in place of the nearby-users card, tagged "lbs_off"; binding only toggles
 * the divider. A tap anywhere on the card goes to the fragment if it implements LbsSettingCallback
 * and then reports a click. The close icon reports a close event, stores the current time in
 * BiliPreferences under a key for each account, and removes the card from the adapter. Attach
 * reports a show event under the same id as the nearby card.
 */
package app.player

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.bilibili.base.BiliPreferences
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.account.BiliAccount
import java.util.Date

/**
 * 动态页附近的人 card
 */
class LbsSettingCardDelegate(private val fragment3: Fragment, private var usage: Int) :
    BaseCardDelegate<Any>(fragment3.context) {
    /**
     * Sent as the message of the show and click events; the close event carries no message.
     */
    val tag: String = "lbs_off"

    override fun onBindViewHolder(item: FollowingCard<Any>, holder: CardViewHolder, payloads: MutableList<Any>) {

        holder.setVisible(FollowingCardR.FollowingId.card_divider, !item.hideDivider)
    }

    override fun onViewAttached(holder: CardViewHolder) {
        super.onViewAttached(holder)
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("hot_surrounding_show")
                .msg(tag)
                .build()
        )
    }

    override fun createViewHolder(parent: ViewGroup, items: List<FollowingCard<Any>>): CardViewHolder {

        val holder = CardViewHolder.create(
            context,
            parent,
            FollowingCardR.FollowingLayout.item_following_card_lbs_near_setting
        )


        // The callback runs before the click event is reported.
        holder.itemView.setOnClickListener {
            if (fragment3 is LbsSettingCallback) {
                fragment3.onSettingClick()

            }

            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("hot_surrounding_click")
                    .msg(tag)
                    .build()
            )
        }

        holder.setOnClicks(View.OnClickListener {
            // A negative position means this holder's card was not found in items, so the tap does
            // nothing.
            val cardPosition = getCardPosition(holder, items)
            if (cardPosition < 0) return@OnClickListener
            val adapter = getAdapter()
            // Without an adapter, nothing is reported, stored or removed.
            if (adapter != null) {
                //点击删除
                FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("hot_surrounding_close").build()
                )
                val preferences = BiliPreferences.getInstance(parent.context)
                // The account mid is appended to the key so each account keeps its own close time,
                // stored as epoch milliseconds.
                preferences.putLong("lbs_nearly_setting_close_time" + BiliAccount.getInstance(parent.context).mid, Date().time)
                // Removal happens only after the close time has been saved.
                adapter.removeItem(cardPosition)
            }

        }, FollowingCardR.FollowingId.iv_close)

        return holder
    }


}
