/*
 * Handles column cards on top of RepostCardDelegate. It installs ColumnCardParser as parser2,
 * renders through ColumnCardBinder, identifies cards by ColumnCard.id and opens the article by
 * business id on card actions. The text area gets its own click handler that finds the card at the
 * moment of the click.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ColumnCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class ColumnCardDelegate2 extends RepostCardDelegate {
    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List items) {
        onBindViewHolder((FollowingCard) item, holder,items);
    }

    @Override
    protected CardRenderer<ColumnCard> createRenderer2() {
        return newColumnBinder();
    }

    @Override
    protected long getCardId2(Object item) {
        return getCardId((ColumnCard) item);
    }

    public ColumnCardDelegate2(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        // This assignment runs after the super constructor returns, so parser2 holds
        // ColumnCardParser only from this point on.
        parser2 = new ColumnCardParser();
    }

    protected ColumnCardBinder newColumnBinder() {
        return new ColumnCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List items) {
        final CardViewHolder holder = super.createViewHolder(parent, items);
        holder.setOnClick(FollowingCardR.FollowingId.column_text_wrapper, v -> {
            // The position is looked up at click time, not when the holder is built, so a recycled
            // holder acts on the card it currently shows. A negative result means there is no
            // card, and the click is dropped.
            final int adapterPosition = getCardPosition(holder, items);
            if (adapterPosition >= 0) {
                handleCommentClick(v, false, (FollowingCard) items.get(adapterPosition));
            }
        });
        return holder;
    }

    @Override
    protected void onBindViewHolder(final FollowingCard card, CardViewHolder holder, @NonNull List items) {
        super.onBindViewHolder(card, holder, items);
    }

    protected long getCardId(ColumnCard cardInfo) {
        return cardInfo.id;
    }

    @Override
    protected void bindActions(View view, boolean isLongClick, final FollowingCard dynamicInfo) {
        // The long-click flag is passed through to the router unchanged, together with the card's
        // business id.
        CardRouter.openArticle(context, dynamicInfo.getBusinessId(), isLongClick);
    }
}
