/*
 * Shows a horizontal row of recommended users inside a card. A nested RecyclerView uses its own
 * adapter, with RecommendUserItemDelegate as item type 0. The close button opens a
 * NoInterestDialog; when the user dislikes, it saves the close time and removes the card. Each
 * bind sets up the inner list once per holder, pushes data only when the card changes, and reports
 * a show event.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.constant.FollowingPreferences;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class RecommendUserListDelegate extends BaseCardDelegate<List<RcmdCardsBean.UsersBean>> {
    /**
     * Built on the first close tap and shared by every holder of this delegate.
     */
    @Nullable public NoInterestDialog uninterestDialog;

    /**
     * The card last pushed into an inner adapter. It is shared by all holders, so it is reset when
     * a new inner list is set up to force that list's first push.
     */
    @Nullable
    private FollowingCard<List<RcmdCardsBean.UsersBean>> lastCard;

    /**
     * Shared by all holders; the dialog callback reads it when the dislike happens, not when the
     * dialog is built.
     */
    private int closePosition;

    public RecommendUserListDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<List<RcmdCardsBean.UsersBean>>> cards) {
        CardViewHolder holder = CardViewHolder.create(context, parent,
                FollowingCardR.FollowingLayout.item_following_card_low_user_horizontal);
        holder.setOnClicks(v -> {

            // The dialog is built on the first tap and reused on later taps; its callback removes
            // the card at the position of the latest tap.
            closePosition = holder.getPosition();

            if (uninterestDialog == null) {
                uninterestDialog = new NoInterestDialog(v.getContext(), new NoInterestDialog.DislikeListener() {
                    @Override
                    public void onDislike() {
                        // The close time is saved first; removeItem and updateCard both take the
                        // position of the latest tap.
                        FollowingPreferences.saveLowUserCloseTime(v.getContext());
                        getAdapter().removeItem(closePosition);
                        getAdapter().updateCard(closePosition);
                    }
                });
            }
            uninterestDialog.show();
        }, FollowingCardR.FollowingId.rl_close_interest_user);
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<List<RcmdCardsBean.UsersBean>> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {

        RecyclerView rv = holder.findView(FollowingCardR.FollowingId.rv);
        RecommendUserAdapter adapter;

        // An inner list with no adapter belongs to a newly created holder, so its adapter,
        // horizontal layout and spacing are set up here once.
        if (rv.getAdapter() == null) {
            lastCard = null;
            adapter = new RecommendUserAdapter(fragment);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The check means a decoration is added only once to each list.
            if (rv.getItemDecorationCount() == 0) {
                rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int p = parent.getChildAdapterPosition(view);
                        // The first item gets a 12dp left inset and each other item 10dp,
                        // converted with the holder's context.
                        if (p == 0) {
                            outRect.left = DensityUtils2.dp2px(holder.itemView.getContext(), 12.0f);
                        } else {
                            outRect.left = DensityUtils2.dp2px(holder.itemView.getContext(), 10.0f);
                        }
                    }
                });
            }
            rv.setAdapter(adapter);
        } else {
            // Any adapter already on the list was set by this method, so the cast holds.
            adapter = (RecommendUserAdapter) rv.getAdapter();
        }

        // Data is pushed when a different card object is bound or this holder's list shows another
        // card. Rebinding the same card to the same list leaves it as it is.
        if (lastCard != card || rv.getTag() != card) {
            lastCard = card;
            rv.setTag(card);
            adapter.setData(card.cardInfo);
        }

        // The show event is reported on every bind, including rebinds that push no new data.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_uprecommend_show")
                .build());
    }

    /**
     * Inner adapter for the user row; each card in it is a UsersBean.
     */
    static class RecommendUserAdapter extends AbstractFollowingAdapter<RcmdCardsBean.UsersBean> {

        private final FollowingCardFragment host;

        public RecommendUserAdapter(FollowingCardFragment fragment) {
            super(fragment);
            host = fragment;
        }

        @Override
        public void onAttachContext(FollowingCardFragment host) {
            // The item delegate receives the host passed here, not the stored field.
            this.addDelegate(0, new RecommendUserItemDelegate(host));
        }
    }

}
