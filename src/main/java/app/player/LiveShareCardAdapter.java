/*
 * Handles cards that share a live room, plugging LiveShareCardInfo in as the parser and
 * LiveShareCardBinder as the renderer of the base presenter delegate. Each holder gets three click
 * targets: the comment button opens comments, the whole card opens the card's own comment view
 * unless the card type is 2, and the shared-content area goes through the base comment-click
 * handling. A business click reports trace events and opens the room either through its jump URL
 * or through its room id. Before binding, the card gets a live-status trace tag and, while live,
 * the room is copied into the author's profile live info.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LiveShareCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.router.Router;

import java.util.List;

/**
 * 直播转发card
 */

public class LiveShareCardAdapter extends BasePresenterDelegate<LiveShareCard, LiveShareCardInfo, LiveShareCardBinder> {

    public LiveShareCardAdapter(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
    }

    @Override
    protected LiveShareCardInfo createParser() {
        return new LiveShareCardInfo();
    }

    @Override
    protected LiveShareCardBinder createRenderer() {
        return new LiveShareCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<LiveShareCard>> list) {
        CardViewHolder holder = super.createViewHolder(parent, list);
        holder.setOnClick(FollowingId.card_comment, view -> {
            // A negative position means the holder no longer maps to a card in the list, so the
            // click is ignored.
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                // The second argument true marks this as coming from the comment button, unlike
                // the whole-card click below.
                fragment.openComments(list.get(position), true, cardType, parseCommentCount(view, true));
            }
        });
        holder.itemView.setOnClickListener(view -> {
            // Cards of type 2 do not react to a click on the card body.
            if (cardType != 2) {
                int position = getCardPosition(holder, list);
                if (position >= 0) {
                    fragment.onCommentClick(list.get(position), false, cardType);
                }
            }
        });
        // The shared live content is handled like a comment click with the button flag false.
        holder.setOnClick(FollowingId.live_share_content, view -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(view, false, list.get(position));
            }
        });
        return holder;
    }

    @Override
    protected String getJumpUrl(@NonNull LiveShareCard info) {
        return info.jumpUrl;
    }

    @Override
    protected void trackBizClick(View view, boolean isButton, @NonNull FollowingCard card) {
        // Two traces are sent before navigation: a card click event and a like-show event.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_dt_click")
                .followingCard(card)
                .build());
        DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click");
        if (card.cardInfo != null) {
            // With no jump URL the room is opened by id and broadcast type; otherwise the URL is
            // opened through the router. Both paths pass the same source value 30101.
            if (TextUtils.isEmpty(((LiveShareCard) card.cardInfo).jumpUrl)) {
                CardRouter.openLiveRoom(context, (int) ((LiveShareCard) card.cardInfo).roomId, 30101, ((LiveShareCard) card.cardInfo).broadcastType);
            } else {
                Router.getGlobal()
                        .withContext(context)
                        .withExtra("extra_jump_from", 30101)
                        .open(((LiveShareCard) card.cardInfo).jumpUrl);
            }
        }
    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        // The tag is "live_on" or "liveoff"; a card with no info gets "liveoff".
        card.liveTraceMsg = ((LiveShareCardInfo) parser).getStatusTag((LiveShareCard) card.cardInfo);
        // Only a live room touches the profile; a finished one leaves it as parsed.
        if (card.cardInfo != null && ((LiveShareCard) card.cardInfo).isLiving()) {
            // The profile and its live info are created when missing, so the three fields below
            // can always be written.
            if (card.getDescription().profile == null) {
                card.getDescription().profile = new UserProfile();
            }
            if (card.getDescription().profile.liveInfo == null) {
                card.getDescription().profile.liveInfo = new UserProfile.LiveInfo();
            }
            card.getDescription().profile.liveInfo.liveStatus = 1;
            card.getDescription().profile.liveInfo.roomId = ((LiveShareCard) card.cardInfo).roomId;
            card.getDescription().profile.liveInfo.jumpUrl = ((LiveShareCard) card.cardInfo).jumpUrl;
        }
    }
}
