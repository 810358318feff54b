/*
 * Binds a column card into its view holder: the title, an optional summary, an optional formatted
 * view count, and either one or three cover images chosen by templateId. ColumnCardDelegate2
 * creates it through newColumnBinder, and getCoverUrl supplies both cover paths with
 * bounds-checked URLs.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ColumnCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

public class ColumnCardBinder extends FollowingCardBinder2<ColumnCard> {

    public ColumnCardBinder(FollowingCardFragment host, int displayMode) {
        super(host, displayMode);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.FollowingLayout.layout_following_card_column;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, ColumnCard columnCard) {
        holder.setText(FollowingCardR.FollowingId.column_title, columnCard.title);
        holder.setTextOrHide(FollowingCardR.FollowingId.following_column_summary, columnCard.summary);
        // The view-count view is shown only when stats exist, and its text is filled only then.
        // With null stats the view is hidden, but it keeps whatever text it had before.
        holder.setVisible(FollowingCardR.FollowingId.following_column_view_num, columnCard.stats != null);
        if (columnCard.stats != null) {
            holder.setText(FollowingCardR.FollowingId.following_column_view_num, String.format(context.getString(FollowingCardR.string.following_view_num), NumberFormatter.formatWan(columnCard.stats.view)));
        }
        // templateId 3 shows the three-cover row and hides the single cover, and 4 does the
        // reverse. Any other value changes neither cover view.
        if (columnCard.templateId == 3) {
            holder.setVisible(FollowingCardR.FollowingId.single_cover, false).setVisible(FollowingCardR.FollowingId.multi_cover_wrapper, true);
            bindThreeCovers(columnCard, holder);
        } else if (columnCard.templateId == 4) {
            holder.setVisible(FollowingCardR.FollowingId.single_cover, true).setVisible(FollowingCardR.FollowingId.multi_cover_wrapper, false);
            bindSingleCover(columnCard, holder);
        }
    }

    private void bindThreeCovers(@NonNull ColumnCard card, @NonNull CardViewHolder holder) {
        holder.setAllDayImage(FollowingCardR.FollowingId.left_cover, getCoverUrl(0, card), FollowingCardR.FollowingDrawable.place_holder_tv)
                .setAllDayImage(FollowingCardR.FollowingId.mid_cover, getCoverUrl(1, card), FollowingCardR.FollowingDrawable.place_holder_tv)
                .setAllDayImage(FollowingCardR.FollowingId.right_cover, getCoverUrl(2, card), FollowingCardR.FollowingDrawable.place_holder_tv);
    }

    private void bindSingleCover(@NonNull ColumnCard card, @NonNull CardViewHolder holder) {
        holder.setAllDayImage(FollowingCardR.FollowingId.single_cover, getCoverUrl(0, card), FollowingCardR.FollowingDrawable.place_holder_tv);
    }

    /**
     * Returns the URL at index, or null when the list is null or too short. For example, with two
     * URLs index 2 gives null, so the right cover gets a null URL together with the TV
     * placeholder.
     */
    @Nullable
    private String getCoverUrl(int index, ColumnCard card) {
        return card.imageUrls != null && card.imageUrls.size() > index ? card.imageUrls.get(index) : null;
    }
}
