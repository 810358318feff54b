/*
 * Renders the body and footer of a shared live-room card. The body shows cover, trimmed title,
 * area and, only while live, the formatted online count, and the status label and its tint both
 * switch on isLiving. The footer is first drawn by the base binder; for a stream that has ended,
 * the living badge is then hidden and a user mark with the ended-stream text is shown in its
 * place.
 */
package app.player;

import com.bilibili.bplus.followingcard.FollowingCardR.FollowingColor;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingDrawable;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingLayout;
import com.bilibili.bplus.followingcard.FollowingCardR.string;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LiveShareCard;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.widget.FollowingNightTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 直播转发
 *
 */

public class LiveShareCardBinder extends FollowingCardBinder2<LiveShareCard> {

    public LiveShareCardBinder(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
    }

    @Override
    public int getLayoutId() {
        // The layout holds all the ids set in bindData and bindFooter.
        return FollowingLayout.layout_following_card_live_share;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, LiveShareCard cardInfo) {
        // The left-rounded placeholder stands in until the cover loads.
        holder.setAllDayImage(FollowingId.cover, cardInfo.cover, FollowingDrawable.bg_placeholder_left_rect);
        // The online text is empty for a room that is not live, so the count is shown only during
        // a stream.
        holder.setText(FollowingId.living_title, FollowingTextUtils.nonNullString(cardInfo.title).trim())
                .setText(FollowingId.living_area, cardInfo.areaName)
                .setText(FollowingId.living_online, cardInfo.isLiving() ?
                        context.getString(string.living_online, NumberFormatter.formatWCount(cardInfo.online)) : "");

        // Status text and background tint are chosen by the same live check, so they always agree.
        FollowingNightTextView livingStatus = (FollowingNightTextView) holder.findView(FollowingId.living_status);
        livingStatus.setText(cardInfo.isLiving() ? string.living_status_living : string.living_status_unliving);
        livingStatus.setTintBackgroundColor(
                context.getResources().getColor(cardInfo.isLiving() ? FollowingColor.following_card_type_living : FollowingColor.following_card_type_unliving));

        // The contributor line always shows the fixed live-room label, whatever the room's state.
        holder.setText(FollowingId.following_tv_contribute, context.getString(string.following_living_room));
    }

    @Override
    public void bindFooter(CardViewHolder holder, FollowingCard<LiveShareCard> card, List<Object> payload, String left, String middle, String right) {
        // The base footer is drawn first, and the changes below override parts of it.
        super.bindFooter(holder, card, payload, left, middle, right);
        // Live cards keep the base footer; a card with no info is also left unchanged.
        if (card.cardInfo != null && !card.cardInfo.isLiving()) {
            holder.setVisible(FollowingId.following_llt_living, false)
                    .setVisible(FollowingId.following_tv_user_mark, true)
                    .setText(FollowingId.following_tv_user_mark,
                            this.context.getString(string.user_mark_lived));
        }
    }


}
