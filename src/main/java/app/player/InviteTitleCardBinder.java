/*
 * Renders the invite-list title row by reusing the deal title layout. Only the total count is
 * shown, formatted with the invite count string. The sort control is hidden and no click handling
 * is attached, and the String half of cardInfo is never read.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * Describe:
 * 邀约标题栏
 */
public class InviteTitleCardBinder extends BaseCardDelegate<Pair2<Integer, String>> {
    public InviteTitleCardBinder(@NonNull FollowingCardFragment host) {
        super(host);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Pair2<Integer, String>>> data) {
        // This is the deal title layout, so it contains a sort_type view; that view is hidden at
        // bind time.
        CardViewHolder holder = CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.item_following_card_deal_title);
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<Pair2<Integer, String>> item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // setText returns the holder, which allows the chained setVisible call. The sort view is
        // hidden on every bind, so a recycled holder never shows it.
        holder.setText(FollowingCardR.FollowingId.total_count, String.format(context.getString(FollowingCardR.string.total_invite_count), item.cardInfo.first))
                .setVisible(FollowingCardR.FollowingId.sort_type, false);

    }
}
