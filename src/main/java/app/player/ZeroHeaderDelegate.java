/*
 * Inflates the item_following_card_low_user_zero_header layout as a static header card. It binds
 * no data, so card contents and payloads are ignored.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class ZeroHeaderDelegate extends BaseCardDelegate<Object> {
    public ZeroHeaderDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Object>> cards) {
       return CardViewHolder.create(context,
               parent, FollowingCardR.FollowingLayout.item_following_card_low_user_zero_header);
    }

    /**
     * Does nothing, so the view always shows what the layout defines.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<Object> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {

    }
}
