/*
 * Binds a feed card that shows a count of nearby posts and a horizontal row of at most six user
 * avatars. onBindViewHolder formats dynamic_count into the title text, then bindUsers sets up the
 * inner RecyclerView (layout manager, spacing decoration, LbsNearAdapter) the first time a view is
 * bound and gives it the first users of the card only when the bound card object changes, as
 * tracked by the cached card field. Each attach reports a show event. Taps on the active-user area
 * report a click event and are passed to the fragment if it implements NearlyCardCallback.
 */
package app.player

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard
import com.bilibili.bplus.followingcard.api.entity.UserProfile
import com.bilibili.bplus.followingcard.card.imageTextCard.ActiveUserPicAdapter
import com.bilibili.bplus.followingcard.helper.CountFormatter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

/**
 * 动态页附近的人 card
 */
class LbsNearCardDelegate(
    fragment: FollowingCardFragment,
    private var usage: Int
) : BaseCardDelegate<NearlyNumCard>(fragment.context) {

    /**
     * Kept so that bindUsers can build LbsNearAdapter and the click listener can check for
     * NearlyCardCallback.
     */
    private var fragment2: FollowingCardFragment = fragment
    /**
     * Sent as the message of both the show and the click trace events; the settings card sends
     * "lbs_off" under the same event ids.
     */
    val tag: String = "lbs_on"

    // 缓存当前使用的card
    private var card: FollowingCard<NearlyNumCard>? = null

    override fun onBindViewHolder(
        item: FollowingCard<NearlyNumCard>,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // The non-null assertion throws for a card without info before bindUsers' own null check
        // is ever reached.
        val nearlyNumCard = item.cardInfo!!

        val formatValue = "0"
        // The resource is a format pattern that takes the formatted post count as its only
        // argument.
        val string = context.getString(FollowingCardR.string.lbs_near_text)
        holder.setText(
            FollowingCardR.FollowingId.tv_look_num_name,
            String.format(
                string,
                (CountFormatter.formatCount((nearlyNumCard!!.dynamic_count), formatValue))
            )
        )

        bindUsers(item, holder)
    }

    /**
     * Runs on every attach, so a card scrolled out and back in reports another show event.
     */
    override fun onViewAttached(holder: CardViewHolder) {
        super.onViewAttached(holder)
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("hot_surrounding_show")
                .msg(tag)
                .build()
        )
    }

    override fun createViewHolder(
        parent: ViewGroup,
        items: List<FollowingCard<NearlyNumCard>>
    ): CardViewHolder {

        val holder = CardViewHolder.create(
            context,
            parent,
            FollowingCardR.FollowingLayout.item_following_card_lbs_near
        )



        // The listener is set once per holder at creation and covers only rl_active_user, not the
        // whole card.
        holder.setOnClicks(
            View.OnClickListener
            {
                FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("hot_surrounding_click")
                        .msg(tag)
                        .build()
                )
                // The fragment type is checked at tap time; if it does not implement
                // NearlyCardCallback, only the trace event is sent.
                if (fragment2 is NearlyCardCallback) {
                    (fragment2 as NearlyCardCallback).onNearlyCardClick()
                }


            }
            , FollowingCardR.FollowingId.rl_active_user

        )

        return holder
    }

    /**
     * 赋予用户到对应的Adapter上
     */
    private fun bindUsers(e: FollowingCard<NearlyNumCard>, holder: CardViewHolder) {
        if (e.cardInfo != null) {
            holder.setVisible(FollowingCardR.FollowingId.card_divider, !e.hideDivider)
            val rv = holder.findView<RecyclerView>(FollowingCardR.FollowingId.rv)!!
            val adapter: LbsNearCardDelegate.LbsNearAdapter
            // No adapter means this view has never been set up, so its layout manager, decoration
            // and adapter are created here.
            if (rv.adapter == null) {
                rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)

                adapter = LbsNearAdapter(fragment2)
                // This guard keeps a second SpaceDecoration from being added, which would double
                // the spacing.
                if (rv.itemDecorationCount == 0) {
                    rv.addItemDecoration(LbsNearCardDelegate.SpaceDecoration(holder))
                }
                rv.adapter = adapter
                // Clearing card forces the identity check below to load users into the new, empty
                // adapter. card is one field for the whole delegate, not one per holder.
                card = null
            } else {
                adapter = rv.adapter as LbsNearAdapter
            }
            // 仅在卡片变化时刷新用户列表
            if (card !== e) {
                card = e

                val list = e.cardInfo!!.users

                // The count is capped at MAX_USER_AVATARS: 10 users give 6, 3 give 3. A null list
                // gives 0, setData is skipped, and the adapter keeps its previous users.
                val count = if (list != null) {
                    if (list.size >= MAX_USER_AVATARS) MAX_USER_AVATARS else list.size
                } else 0

                if (list != null) {
                    adapter.setData(list.subList(0, count))
                }
            }


        }

    }

    /**
     * Adds 8dp to the right of every avatar, the last one included.
     */
    class SpaceDecoration(private val holder: CardViewHolder) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {

            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = ScreenUtils.dpToPx(holder.itemView.context, 8f);

        }
    }

    /**
     * Shows each UserProfile through an ActiveUserPicAdapter registered as view type 0 with a 40dp
     * size; onAttachContext requires fragment.context to be non-null.
     */
    class LbsNearAdapter(fragment: FollowingCardFragment) : AbstractFollowingAdapter<UserProfile>(fragment) {

        override fun onAttachContext(fragment: FollowingCardFragment) {
            addDelegate(
                0, ActiveUserPicAdapter(
                    fragment.context,
                    ScreenUtils.dpToPx(fragment.context!!, 40f)
                )
            )
        }

    }

    companion object {
        const val MAX_USER_AVATARS = 6
    }
}
