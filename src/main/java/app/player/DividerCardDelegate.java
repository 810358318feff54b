package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.EndCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * The line between the followed feed and what follows it (card type -10099): the EndCard's title
 * and info texts.
 */
public class DividerCardDelegate extends BaseCardDelegate<EndCard> {

    public DividerCardDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<EndCard>> list) {
        return CardViewHolder.create(context, parent, R.layout.item_following_card_divider);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<EndCard> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        EndCard info = card.cardInfo;
        holder.setTextOrHide(R.id.divider_title, info != null ? info.title : null);
        holder.setTextOrHide(R.id.divider_info, info != null ? info.info : null);
    }
}
