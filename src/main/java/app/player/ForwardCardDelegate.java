package app.player;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * The end of a tab's feed (card type -10100): nothing more to read here, and a button that
 * leads on to the hot tab.
 */
public class ForwardCardDelegate extends BaseCardDelegate<Object> {

    public ForwardCardDelegate(FollowingCardFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Object>> list) {
        CardViewHolder holder = CardViewHolder.create(context, parent, R.layout.item_following_card_forward);
        holder.setOnClick(R.id.forward_button, v -> {
            if (fragment != null) {
                fragment.onHotEntranceClick(false);
            }
        });
        return holder;
    }
}
