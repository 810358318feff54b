/*
 * Activity card binder that uses the cartoon activity layout and, after the base binding, also
 * shows the sketch text.
 */
package app.player;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

public class CartoonActivityHolder extends ActivityCardBinder {

    public CartoonActivityHolder(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.layout.layout_following_card_activity_cartoon;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard data, ActivityCard cardInfo) {
        super.bindData(holder, data, cardInfo);
        // The extra text is set only when both the card and its sketch exist; otherwise the text
        // view is not touched here.
        if (cardInfo != null && cardInfo.sketch != null) {
            holder.setText(FollowingCardR.id.following_activity_text, cardInfo.sketch.text);
        }
    }
}
