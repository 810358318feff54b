/*
 * Renders a music card's content into a view holder: it supplies the music layout and fills the
 * cover image and the title from a MusicCard.
 */
package app.player;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

public class MusicCardBinder extends FollowingCardBinder2<MusicCard> {

    public MusicCardBinder(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.FollowingLayout.layout_following_card_music;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, MusicCard cardInfo) {
        // The cover loads from cardInfo.cover, with bg_placeholder_left_rect as its placeholder
        // drawable, and the call chains straight into setText for the title.
        holder.setImageUrl(FollowingCardR.FollowingId.music_cover,
                cardInfo.cover,
                FollowingCardR.FollowingDrawable.bg_placeholder_left_rect)
                .setText(FollowingCardR.FollowingId.music_info, cardInfo.title);
    }
}
