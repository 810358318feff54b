/*
 * Provides a static near-location card. Each holder inflates one fixed layout through
 * CardViewHolder.create, and no click handler is attached. Binding leaves the view unchanged, so
 * the String payload goes unused. Both constructors behave the same.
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
 * near
 */

public class NearLocationDelegate extends BaseCardDelegate<String> {
    public NearLocationDelegate(FollowingCardFragment fragment) {
        super(fragment);
    }

    public NearLocationDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<String>> cards) {
        return CardViewHolder.create(context, parent, R.layout.item_following_card_near_location);
    }

    /**
     * Static layout; nothing to bind.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<String> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {

    }
}
