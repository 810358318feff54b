/*
 * Binds the topic page's recommended-users card: a nested RecyclerView that shows the card's user
 * list. Each bind first tags every user bean with type 1 for three or more users and 0 otherwise,
 * and reports the display event. It then sets a layout manager to match: a vertical list for few
 * users, a horizontal row for many. Finally it hands the list to a RecommendUserAdapter, which
 * picks its row delegate by that type. The adapter keeps its own list, which setUsers refills and
 * setFollowState updates one row at a time.
 */
package com.bilibili.bplus.followingcard.card.recommendCard;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.DensityUtils2;
import app.player.BaseCardDelegate;
import app.player.FollowingCardFragment;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingDrawable;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RecommendUsersCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class RecommendUsersCardBinder extends BaseCardDelegate<RecommendUsersCard> {

    /**
     * Hides the inherited context. super.context is used to inflate the holder, while this
     * fragment reference is passed to new adapters.
     */
    private FollowingCardFragment context;

    public RecommendUsersCardBinder(FollowingCardFragment mediaList) {
        super(mediaList);
        context = mediaList;
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup viewGroup, List<FollowingCard<RecommendUsersCard>> list) {
        return CardViewHolder.create(super.context, viewGroup, FollowingCardR.FollowingLayout.item_following_card_recommend);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<RecommendUsersCard> followingCard, @NonNull CardViewHolder viewHolder, @NonNull List<Object> list) {
        RecyclerView rv = (RecyclerView) viewHolder.findView(FollowingCardR.FollowingId.rv);
        if (followingCard == null || followingCard.cardInfo == null) return;
        List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> rcmdUsers;
        // Any exception while reaching the user list, such as a missing topicRcmd, ends the bind
        // silently.
        try {
            rcmdUsers = followingCard.cardInfo.topicRcmd.rcmdUsers;
        } catch (Exception e) {
            return;
        }
        // Must run before setUsers. Each bean gets type 1 for three or more users and 0 otherwise,
        // which matches the keys registered in onAttachContext.
        assignUserType(rcmdUsers);
        // Reported on every bind. The mark depends on the user count.
        RecommendReporter.reportEvent("dt_topic_page_recommend",rcmdUsers);
        // An existing RecommendUserAdapter is reused when it holds a different list object.
        // Otherwise a new adapter is created: when there is no adapter, the adapter is of another
        // type, or it holds this very list. The layout manager is set before the users in both
        // branches.
        if (rv.getAdapter() != null
                && rv.getAdapter() instanceof RecommendUserAdapter
                && ((RecommendUserAdapter) rv.getAdapter()).getUsers() != rcmdUsers) {
            bindRecyclerView(rv, rcmdUsers);
            ((RecommendUserAdapter) rv.getAdapter()).setUsers(rcmdUsers);
        } else {
            bindRecyclerView(rv, rcmdUsers);
            RecommendUserAdapter adapter = new RecommendUserAdapter(context);
            rv.setAdapter(adapter);
            adapter.setUsers(rcmdUsers);
        }
        // Shows the divider unless the card asks to hide it.
        viewHolder.setVisibility2(FollowingId.card_divider, followingCard.hideDivider ? View.GONE : View.VISIBLE);
        viewHolder.setBackgroundRes(FollowingId.card_divider, FollowingDrawable.divider_home);
    }

    private void bindRecyclerView(RecyclerView rv, final List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> rcmdUsers) {
        // Fewer than three users become a vertical list with no left margin and vertical scrolling
        // turned off. Three or more become a horizontal row. The margin is not reset in the
        // horizontal branch.
        if (!RecommendReporter.hasManyUsers(rcmdUsers)){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rv.getLayoutParams();
            layoutParams.leftMargin = 0;
            rv.setLayoutParams(layoutParams);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }else {
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(),LinearLayoutManager.HORIZONTAL,false));
        }
        // The RecyclerView is reused across binds, so the decoration is added only once to keep
        // insets from stacking.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Orientation is checked at layout time, so after a switch to the vertical
                    // list the same decoration adds nothing. For example, in a horizontal row item
                    // 0 gets a 12dp left inset and later items get none.
                    if (parent.getChildAdapterPosition(view) == 0
                            && parent.getLayoutManager() instanceof LinearLayoutManager
                            && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL){
                        outRect.left = DensityUtils2.dp2px(AppHolder.getApplication(),12);
                    }
                }
            });
        }
    }

    private void assignUserType(List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> rcmdUsers){
        // Computed once, so every bean in the list gets the same type.
        boolean hasManyUsers = RecommendReporter.hasManyUsers(rcmdUsers);
        for (RecommendUsersCard.TopicRcmdBean.RcmdUsersBean rcmdUsersBean : rcmdUsers) {
            rcmdUsersBean.type = hasManyUsers?1:0;
        }
    }


    /**
     * Row adapter for the nested list. Its type keys match the values set by assignUserType.
     */
    public static class RecommendUserAdapter extends AbstractFollowingAdapter<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> {

        RecommendUserAdapter(FollowingCardFragment list) {
            super(list);
        }


        @Override
        public void onAttachContext(FollowingCardFragment followingList) {
            // Key 0 serves short lists and key 1 long ones. They differ only in the boolean passed
            // to RecommendUserCardAdapter.
            addDelegate(0, new RecommendUserCardAdapter(false, followingList, this));
            addDelegate(1, new RecommendUserCardAdapter(true,followingList, this));
        }

        /**
         * Only the first bean with a matching uid is updated. Payload 1 asks for a partial rebind
         * of that row. Nothing happens when mediaList is null or the uid is absent.
         */
        public void setFollowState(long uid, Boolean isFollow) {
            RecommendUsersCard.TopicRcmdBean.RcmdUsersBean target = null;
            if (mediaList == null) {
                return;
            }
            for (RecommendUsersCard.TopicRcmdBean.RcmdUsersBean itemDataBean : mediaList) {
                if (itemDataBean.uid == uid) {
                    itemDataBean.isFollow = isFollow;
                    target = itemDataBean;
                    break;
                }
            }
            if (target != null)
                notifyItemChanged(mediaList.indexOf(target), 1);
        }

        public List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> getUsers(){
            // Returns the adapter's live list rather than a copy.
            return mediaList;
        }

        /**
         * Copies into the adapter's own list, and does nothing while mediaList is null.
         */
        public void setUsers(List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> rcmdUsers) {
            if (mediaList != null){
                mediaList.clear();
                mediaList.addAll(rcmdUsers);
                // The whole list is replaced, so every row is refreshed.
                notifyDataSetChanged();
            }
        }


    }

}
