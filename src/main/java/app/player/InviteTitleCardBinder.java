package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder;

import java.util.List;

/**
 * Describe:
 * 邀约标题栏
 */
public class InviteTitleCardBinder extends BaseCardDelegate<IdLabelPair<Integer, String>> {
    public InviteTitleCardBinder(@NonNull CardContext host) {
        super(host);
    }

    @NonNull
    @Override
    protected FollowingViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<IdLabelPair<Integer, String>>> data) {
        // Reuses the deal title layout but attaches no sort click handler.
        FollowingViewHolder holder = FollowingViewHolder.create(mediaList, parent, FollowingCardR.FollowingLayout.item_following_card_deal_title);
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<IdLabelPair<Integer, String>> item, @NonNull FollowingViewHolder holder, @NonNull List<Object> payloads) {
        // cardInfo must be non-null. first fills the invite count format, and the sort label is
        // hidden.
        holder.setText(FollowingCardR.FollowingId.total_count, String.format(mediaList.getString(FollowingCardR.string.total_invite_count), item.cardInfo.first))
                .setVisible(FollowingCardR.FollowingId.sort_type, false);

    }
}
