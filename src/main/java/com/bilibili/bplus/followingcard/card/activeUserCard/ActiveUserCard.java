/*
 * Renders a topic's active-user card in a feed RecyclerView: view count, discussion count, divider
 * and a horizontal nested list of at most five users. createViewHolder captures the outer
 * RecyclerView, and each bind later uses it for full-span and staggered-grid divider decisions. A
 * holder's nested adapter is created on its first bind and then reused; the card last pushed into
 * it is remembered so user data is reset only when a different card object is bound. A tap on the
 * more area reports an event and passes the full user list to the fragment, provided the fragment
 * implements ActiveUserCardListener.
 */
package com.bilibili.bplus.followingcard.card.activeUserCard;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import app.player.DensityUtils2;
import app.player.BaseCardDelegate;
import app.player.FollowingCardFragment;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.helper.CountFormatter;
import com.bilibili.bplus.followingcard.helper.StaggeredItemUtils;
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class ActiveUserCard extends BaseCardDelegate<ActiveUsersResp> {
    /**
     * Set in createViewHolder only when the parent is a RecyclerView; while it is null, binds skip
     * the full-span step and use hideDivider for the divider.
     */
    @Nullable
    private RecyclerView recyclerView;
    /**
     * Last card whose users were pushed into a nested adapter; bindActiveUsers compares it by
     * reference, and onViewAttached reads it for the exposure event.
     */
    private FollowingCard<ActiveUsersResp> followingCard;
    private final FollowingCardFragment cardContext;
    /**
     * Non-null only when the fragment passed to the constructor implements ActiveUserCardListener;
     * otherwise taps on the more area do nothing.
     */
    @Nullable
    public ActiveUserCardListener listener;

    public ActiveUserCard(FollowingCardFragment cardContext) {
        super(cardContext);
        this.cardContext = cardContext;
        if (cardContext instanceof ActiveUserCardListener) {
            listener = (ActiveUserCardListener) cardContext;
        }
    }

    /**
     * Reports an exposure event with the stored card's topic id; before any card has been bound
     * followingCard is null, so nothing is reported.
     */
    @Override
    protected void onViewAttached(@NonNull CardViewHolder holder) {
        super.onViewAttached(holder);
        if (followingCard != null && followingCard.cardInfo != null){
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_active").pageTab()
                    .status()
                    .args(followingCard.cardInfo.topic_id + "")
                    .build());
        }
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<ActiveUsersResp>> list) {
        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }
        return CardViewHolder.create(context, parent, FollowingCardR.layout.item_following_card_active_user);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<ActiveUsersResp> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {

        // payload 7 only refreshes the divider
        if (payloads.size() > 0 && (int) payloads.get(0) == 7) {
            holder.setVisible(FollowingCardR.id.card_divider, !followingCard.hideDivider);
            return;
        }

        if (recyclerView != null) {
            // Makes the card span every column when the outer list uses a staggered grid.
            StaggeredItemUtils.setFullSpanIfStaggered(recyclerView, holder.itemView);
        }

        if (followingCard.cardInfo != null) {
            // A count of zero or less hides both the label and the number instead of showing 0.
            if (followingCard.cardInfo.view_count > 0) {
                holder.setText(FollowingCardR.id.tv_look_num, CountFormatter.formatCount(followingCard.cardInfo.view_count));
                holder.setVisible(FollowingCardR.id.tv_look_num_name, true);
                holder.setVisible(FollowingCardR.id.tv_look_num, true);
            } else {
                holder.setVisible(FollowingCardR.id.tv_look_num_name, false);
                holder.setVisible(FollowingCardR.id.tv_look_num, false);
            }

            // In a staggered grid the divider is always hidden, whatever hideDivider says.
            if (recyclerView != null && recyclerView instanceof RecyclerView && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                holder.setVisible(FollowingCardR.id.card_divider, false);
            } else {
                holder.setVisible(FollowingCardR.id.card_divider, !followingCard.hideDivider);
            }

            holder.setText(FollowingCardR.id.tv_talk_about_num, CountFormatter.formatCount(followingCard.cardInfo.discuss_count));

            bindActiveUsers(followingCard, holder);

            // The click checks cardInfo and active_users again at tap time and hands over the
            // whole list, not only the five users shown.
            holder.setOnClicks(v -> {
                if (listener != null && followingCard.cardInfo != null && followingCard.cardInfo.active_users != null) {
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_active_more_click").pageTab()
                            .status()
                            .args(followingCard.cardInfo.topic_id + "")
                            .build());
                    listener.onActiveUsersMore(followingCard.cardInfo.active_users, followingCard.cardInfo.topic_id);
                }
            }, new int[]{FollowingCardR.id.rl_more});
        }
    }

    /**
     * Sets up the holder's nested horizontal list on its first bind, then fills it with the first
     * five users of the card's list.
     */
    private void bindActiveUsers(final FollowingCard<ActiveUsersResp> followingCard, @NonNull final CardViewHolder holder) {
        if (followingCard.cardInfo != null) {
            RecyclerView rv = (RecyclerView) holder.findView(FollowingCardR.id.rv);
            ActiveUsersAdapter followingActUserAdapter;
            boolean updateAdapter = false;
            // No adapter means this holder is bound for the first time, so the layout manager,
            // spacing and adapter are created now and reused on later binds.
            if (rv.getAdapter() == null) {
                updateAdapter = true;
                rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false));
                followingActUserAdapter = new ActiveUsersAdapter(cardContext, followingCard.cardInfo.topic_id);
                // The check stops a holder from gaining more than one spacing decoration.
                if (rv.getItemDecorationCount() == 0){
                    rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Adds a 5dp gap to the right of every user item.
                            outRect.right = DensityUtils2.dpToPx(holder.itemView.getContext(), 5f);
                        }
                    });
                }
                rv.setAdapter(followingActUserAdapter);
            } else {
                followingActUserAdapter = (ActiveUsersAdapter) rv.getAdapter();
            }
            // Data is reset on a new adapter or a different card object; binding the same card
            // again keeps the current items.
            if (updateAdapter || this.followingCard != followingCard) {
                this.followingCard = followingCard;
                // show at most 5 users
                int realCount = 0;
                if (followingCard.cardInfo.active_users != null){
                    // Caps at five: 8 users give 5, 3 users give 3; subList then takes that many
                    // from the front of the list.
                    realCount = (followingCard.cardInfo.active_users.size() >= 5 ? 5 : followingCard.cardInfo.active_users.size());
                }

                if (followingCard.cardInfo.active_users != null){
                    List<ActiveUsersResp.ActiveUsersBean> users = followingCard.cardInfo.active_users.subList(0, realCount);
                    followingActUserAdapter.setData(users);
                }
            }
        }
    }

    /**
     * Nested adapter for the user row, with a single ActiveUserCard2 delegate registered at view
     * type 0.
     */
    private static class ActiveUsersAdapter extends AbstractFollowingAdapter<ActiveUsersResp.ActiveUsersBean> {

        private ActiveUserCard2 adapter;

        ActiveUsersAdapter(FollowingCardFragment cardContext, long topicId) {
            super(cardContext);
            // The topic id reaches the delegate only if onAttachContext has already created it
            // when this check runs; otherwise it is not passed on.
            if (adapter != null){
                adapter.setTopicId(topicId);
            }
        }

        @Override
        public void onAttachContext(FollowingCardFragment cardContext) {
            // Creates the delegate and registers it as type 0, so every item in the nested list
            // uses it.
            adapter = new ActiveUserCard2(cardContext);
            addDelegate(0, adapter);
        }
    }


}
