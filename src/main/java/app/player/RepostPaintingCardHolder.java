/*
 * Handles repost cards whose original content is a painting, plugging painting-specific parsing,
 * rendering and ids into the repost delegate. The constructor installs a PaintingCardInfo as
 * parser2, and createRenderer2 supplies a PaintingCardBinder whose picture taps open the
 * fragment's image viewer. Each bind passes the card's dynamic id to that binder, then either only
 * refreshes GIF playback or runs the full repost bind. Taps are traced first and then open the
 * detail page of the original dynamic.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class RepostPaintingCardHolder extends RepostCardDelegate {

    /**
     * Most recently bound card, overwritten on every bind.
     */
    @Nullable
    private FollowingCard<RepostFollowingCard<PaintingCard>> followingCard;

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // The item must be a FollowingCard; it is cast and bound with the same payloads.
        onBindViewHolder((FollowingCard) item, holder, payloads);
    }

    @Override
    protected CardRenderer createRenderer2() {
        return createPaintingBinder();
    }

    @Override
    protected long getCardId2(Object card2) {
        return getPaintingId((PaintingCard) card2);
    }

    @Nullable
    @Override
    protected List getDefaultControls(@NonNull Object card2) {
        return getControlList((PaintingCard) card2);
    }

    public RepostPaintingCardHolder(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);

        // Each delegate gets its own offset holder, so description offsets are not shared with
        // other delegates.
        parser2 = new PaintingCardInfo(fragment.getContext(), new PaintingOffsetHolder());
    }

    protected PaintingCardBinder createPaintingBinder() {
        return new PaintingCardBinder(fragment, cardType, new PaintingCardBinder.PictureClickListener() {
            @Override
            public void onPictureClick(int position, FollowingCard card, List<PictureItem> pictures) {
                // Forwards the tapped card, picture list and position, together with this
                // delegate's card type, to the fragment's image viewer.
                fragment.openImageViewerAt(card, pictures, position, cardType, -1);
            }
        });
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard card, @NonNull CardViewHolder holder, @NonNull List payloads) {
        followingCard = card;
        // The binder may not exist yet; once it does, it receives this card's dynamic id before
        // any view is bound.
        if (renderer2 != null) {
            ((PaintingCardBinder) renderer2).setCardId(followingCard.getDynamicId());
        }
        // a payload of 4 only refreshes gif playback of the original card
        if (!payloads.isEmpty() && (int) payloads.get(0) == 4) {
            // This path needs cardInfo to be a RepostFollowingCard whose original card is a
            // PaintingCard; the payload check unboxes the first payload, which must be an Integer.
            if (renderer2 != null) {
                if (card.cardInfo != null) {
                    ((PaintingCardBinder) renderer2).playGifIfNeeded(holder,
                        (PaintingCard) ((RepostFollowingCard) card.cardInfo).originalCard);
                }
            }
        } else {
            // Empty payloads, or a first payload other than 4, fall through to the full repost
            // bind.
            super.onBindViewHolder(card, holder, payloads);
        }
    }

    @Override
    protected void bindCardFields(FollowingCard cardItem) {
        super.bindCardFields(cardItem);
        // hasGif is set only when an original card and a parser exist; otherwise it keeps whatever
        // value it had.
        if (cardItem.cardInfo != null && ((RepostFollowingCard) cardItem.cardInfo).originalCard != null
            && parser2 != null) {
            cardItem.hasGif = ((PaintingCardInfo) parser2)
                .hasValidImage((PaintingCard) ((RepostFollowingCard) cardItem.cardInfo).originalCard);
        }
    }

    protected long getPaintingId(PaintingCard card) {
        // Zero when the painting has no item.
        return card.item != null ? card.item.id : 0;
    }

    @Nullable
    protected List<ControlIndex> getControlList(@NonNull PaintingCard card) {
        // Null when the painting has no item.
        if (card.item != null) {
            return card.item.ctrl;
        }
        return null;
    }

    @Override
    protected void bindActions(View view, boolean isBtn, @NonNull FollowingCard card) {
        // The original painting's reply count is passed only for button taps; other taps pass 0.
        long count = 0;
        if (isBtn && card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).originalCard != null
            && ((PaintingCard) ((RepostFollowingCard) card.cardInfo).originalCard).item != null) {
            count = ((PaintingCard) ((RepostFollowingCard) card.cardInfo).originalCard).item.reply;
        }
        // No navigation happens unless the repost has an item; the page opened is the detail of
        // its original dynamic id.
        if (card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).item != null) {
            CardRouter.openDynamicDetailWithReplayCount(fragment, ((RepostFollowingCard) card.cardInfo).item.originalId,
                isBtn, cardType, count);
        }
    }

    @Override
    protected void trackBizClick(View view, boolean isBtn, @NonNull FollowingCard card) {
        // Both traces are reported before navigation, so a tap is tracked even when bindActions
        // opens nothing.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_dt_click")
            .followingCard(card).build());
        DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click");
        bindActions(view, isBtn, card);
    }
}
