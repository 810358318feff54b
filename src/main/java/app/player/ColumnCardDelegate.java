/*
 * Binds column (article) cards. The parser and renderer come from overridable factory methods. The
 * delegate adds a click on the text wrapper that resolves the card by position and hands it to the
 * shared comment-click handling. Click tracking then opens the article for the card's business id.
 * Its tag is a fixed string resource.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ColumnCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class ColumnCardDelegate extends BasePresenterDelegate<ColumnCard, ColumnCardParser, ColumnCardBinder> {

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // Assumes the adapter only routes FollowingCard items of column cards here. The unchecked
        // cast is not verified.
        onBindViewHolder((FollowingCard<ColumnCard>) item, holder, payloads);
    }

    @Override
    protected ColumnCardBinder createRenderer() {
        // Goes through newColumnRenderer so a subclass can swap the binder without overriding
        // createRenderer.
        return newColumnRenderer();
    }

    @Override
    protected ColumnCardParser createParser() {
        return newColumnParser();
    }

    public ColumnCardDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
    }

    protected ColumnCardParser newColumnParser() {
        return new ColumnCardParser();
    }

    protected ColumnCardBinder newColumnRenderer() {
        return new ColumnCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, final List list) {
        final CardViewHolder holder = super.createViewHolder(parent, list);
        // The card is looked up by position at click time because the holder is reused for
        // different cards. A negative position is ignored.
        holder.setOnClick(R.id.column_text_wrapper, (View.OnClickListener) view -> {
            //卡片点击事件
            final int position = getCardPosition(holder, list);
            if (position >= 0) {
                // Passing false marks this as a content click rather than a comment-button click.
                handleCommentClick(view, false, (FollowingCard<ColumnCard>) list.get(position));
            }

        });
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<ColumnCard> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        super.onBindViewHolder(card, holder, payloads);
    }

    @Override
    protected void trackBizClick(View view, boolean isOnClickComment, @NonNull FollowingCard<ColumnCard> data) {
        super.trackBizClick(view, isOnClickComment, data);
        // Runs after the base tracking and opens the article for the card's business id. The
        // comment flag is passed through so the article can open at its comments.
        CardRouter.openArticle(context, data.getBusinessId(), isOnClickComment);
    }

    @NonNull
    @Override
    protected String getCardTag(@NonNull FollowingCard<ColumnCard> data) {
        // Every column card gets the same tag, whatever its data.
        return context.getString(R.string.user_mark_column);
    }
}
