package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * The end of a list (card type -10101): one line saying that nothing more follows, the text the
 * list put into the card when it added it.
 */
public class EndCardDelegate extends BaseCardDelegate<Object> {

    public EndCardDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Object>> list) {
        return CardViewHolder.create(context, parent, R.layout.item_following_card_end);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<Object> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        holder.setText(R.id.end_text, card.card);
    }
}
