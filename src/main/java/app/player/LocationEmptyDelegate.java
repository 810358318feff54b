/*
 * Supplies a static empty-result card for location search. Each holder inflates the same layout
 * through CardViewHolder.create, no click is wired, and binding does nothing, so the String
 * payload is never read. Either constructor works, since no fragment callback is used.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * empty
 */

public class LocationEmptyDelegate extends BaseCardDelegate<String> {
    public LocationEmptyDelegate(FollowingCardFragment fragment) {
        super(fragment);
    }

    public LocationEmptyDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<String>> cards) {
        return CardViewHolder.create(context, parent, R.layout.item_following_card_search_location_empty);
    }

    /**
     * No per-card content; the inflated layout is shown as is.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<String> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {

    }
}
