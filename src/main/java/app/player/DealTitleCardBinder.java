package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder;

import java.util.List;

/**
 * Describe:
 * 交易标题栏
 */
public class DealTitleCardBinder extends BaseCardDelegate<IdLabelPair<Integer, String>> {
    /**
     * Stays null unless the host implements DealTitleListener. In that case sort taps are ignored.
     */
    private DealTitleListener listener;

    public DealTitleCardBinder(@NonNull CardContext host) {
        super(host);
        if (host instanceof DealTitleListener) {
            listener = (DealTitleListener) host;
        }
    }

    @NonNull
    @Override
    protected FollowingViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<IdLabelPair<Integer, String>>> data) {
        FollowingViewHolder holder = FollowingViewHolder.create(mediaList, parent, FollowingCardR.FollowingLayout.item_following_card_deal_title);
        holder.setOnClick(FollowingCardR.FollowingId.sort_type, view -> {
            if (listener != null) {
                listener.onSortClick();
            }
        });
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<IdLabelPair<Integer, String>> item, @NonNull FollowingViewHolder holder, @NonNull List<Object> payloads) {
        // cardInfo must be non-null. first fills the total deal count format, and second is the
        // sort label text.
        holder.setText(FollowingCardR.FollowingId.total_count, String.format(mediaList.getString(FollowingCardR.string.total_deal_count), item.cardInfo.first));
        holder.setText(FollowingCardR.FollowingId.sort_type, item.cardInfo.second);
    }
}
