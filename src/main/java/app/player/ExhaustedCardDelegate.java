/*
 * Builds a fixed-layout card and wires taps on its title to the fragment's onHotEntranceClick,
 * always passing false; no per-card data is read.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 以后的动态看到这里了 delegate
 */

public class ExhaustedCardDelegate extends BaseCardDelegate<String> {
    public ExhaustedCardDelegate(FollowingCardFragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup viewGroup, List<FollowingCard<String>> list) {
        CardViewHolder followingViewHolder = CardViewHolder.create(context, viewGroup, R.layout.item_following_card_exhausted_simple_large);
        // The lambda holds the fragment, so every holder built by this delegate sends title taps
        // to that one fragment.
        followingViewHolder.setOnClick(R.id.title, v -> fragment.onHotEntranceClick(false));
        return followingViewHolder;
    }
}
