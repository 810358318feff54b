/*
 * Binds a title row. It always sets the wrapper background from the card. For type 0 it shows
 * plain title text with no click action. For type 1 it shows the hot-following entry text and
 * sends row taps to fragment.onHotEntranceClick(true).
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TitleCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * Describe:
 * 标题栏
 */
public class TitleCardBinder extends BaseCardDelegate<TitleCard> {

    public TitleCardBinder(@NonNull FollowingCardFragment host) {
        super(host);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<TitleCard>> data) {
        return CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.item_following_card_title);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<TitleCard> item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // With a null cardInfo nothing is bound, so the holder keeps whatever it showed before.
        if (item.cardInfo != null) {
            holder.setBackgroundRes(FollowingCardR.FollowingId.wrapper, item.cardInfo.background);
            // Type values other than 0 and 1 change only the background; visibility, text and the
            // click listener keep their previous state.
            if (item.cardInfo.type == 0) {
                holder.setVisible(FollowingCardR.FollowingId.to_hot_following, false)
                        .setVisible(FollowingCardR.FollowingId.title, true)
                        .setText(FollowingCardR.FollowingId.title, item.cardInfo.text);
                // Holders are recycled, so this listener is cleared; a holder earlier bound as
                // type 1 would otherwise still open the hot entrance.
                holder.itemView.setOnClickListener(null);
            } else if (item.cardInfo.type == 1) {
                holder.setVisible(FollowingCardR.FollowingId.to_hot_following, true)
                        .setVisible(FollowingCardR.FollowingId.title, false)
                        .setText(FollowingCardR.FollowingId.to_hot_following, item.cardInfo.text);
                holder.itemView.setOnClickListener(view -> fragment.onHotEntranceClick(true));
            }
        }
    }
}
