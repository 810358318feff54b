/*
 * Builds and binds the title row shown above the deal list. The row shows a total count and the
 * current sort label. Taps on the sort label go to the host fragment, but only when that fragment
 * implements DealTitleListener.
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
 * 交易标题栏
 */
public class DealTitleCardBinder extends BaseCardDelegate<Pair2<Integer, String>> {
    private DealTitleListener listener;

    public DealTitleCardBinder(@NonNull FollowingCardFragment host) {
        super(host);
        // If the host does not implement the interface, listener stays null and the sort tap
        // handler does nothing.
        if (host instanceof DealTitleListener) {
            listener = (DealTitleListener) host;
        }
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Pair2<Integer, String>>> data) {
        CardViewHolder holder = CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.item_following_card_deal_title);
        holder.setOnClick(FollowingCardR.FollowingId.sort_type, view -> {
            if (listener != null) {
                listener.onSortClick();
            }
        });
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<Pair2<Integer, String>> item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // cardInfo.first is inserted into the total_deal_count format string, so a first value of
        // 12 fills that string's placeholder with 12. cardInfo.second is shown unchanged as the
        // sort label.
        holder.setText(FollowingCardR.FollowingId.total_count, String.format(context.getString(FollowingCardR.string.total_deal_count), item.cardInfo.first));
        holder.setText(FollowingCardR.FollowingId.sort_type, item.cardInfo.second);
    }
}
