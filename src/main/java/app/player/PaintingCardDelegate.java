/*
 * Drives photo-album cards: it renders through PaintingCardBinder, parses through
 * PaintingCardInfo, and routes taps to the image viewer or the dynamic detail page. A
 * PaintingOffsetHolder is shared between the parser and getControlIndexes, which adds its offset
 * to each control index location. Binding remembers the current card and passes its dynamic id to
 * the binder. It then either refreshes only GIF playback or runs the full base bind.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 相簿卡片
 */
public class PaintingCardDelegate extends BasePresenterDelegate {

    /**
     * The same holder instance is handed to every PaintingCardInfo this delegate builds, so the
     * parser and getControlIndexes see one offset value.
     */
    @Nullable
    private PaintingOffsetHolder offsetHolder = new PaintingOffsetHolder();
    @Nullable
    private FollowingCard<PaintingCard> currentCard;

    public PaintingCardDelegate(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
        // Built from the fragment context here; createPaintingHelper builds one from context
        // instead.
        parser = new PaintingCardInfo(cardContext.getContext(), offsetHolder);
    }

    protected PaintingCardInfo createPaintingHelper() {
        return new PaintingCardInfo(context, offsetHolder);
    }

    protected PaintingCardBinder createPaintingPresenter() {
        // Image taps open the viewer at the tapped position with the card, holder and cardType;
        // nothing happens if the fragment is null.
        return new PaintingCardBinder(fragment, cardType, (currPos, card, holder) -> {
            if (fragment != null) {
                fragment.openImageViewerAt(card,
                        holder,
                        currPos,
                        cardType, 103);
            }
        });
    }


    @Override
    protected CardRenderer createRenderer() {
        return createPaintingPresenter();
    }

    @Override
    protected CardParser createParser() {
        return createPaintingHelper();
    }

    @Override
    @Nullable
    protected List getControlIndexes(@NonNull Object cardInfo) {
        return getControlIndexes((PaintingCard) cardInfo);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard card, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // Stores the bound card and gives its dynamic id to the binder before either branch below
        // runs.
        currentCard = (FollowingCard<PaintingCard>) card;
        if (renderer != null) {
            ((PaintingCardBinder) renderer).setCardId(currentCard.getDynamicId());
        }

        // A first payload equal to 4 takes the partial path, where only playGifIfNeeded runs and
        // the full base bind is skipped; an empty payload list always takes the full bind.
        boolean fromGif = !payloads.isEmpty()
                && (int) payloads.get(0) == 4;

        if (fromGif) {
            if (renderer != null) {
                // A ClassCastException while treating cardInfo as a PaintingCard is logged
                // together with the card's raw json instead of propagating.
                try {
                    ((PaintingCardBinder) renderer).playGifIfNeeded(holder, (PaintingCard) card.cardInfo);
                } catch (ClassCastException e) {
                    BLog.e("PaintingCardDelegate", e);
                    BLog.i("PaintingCardDelegate", "[original json]" + card.card);
                }
            }

        } else {
            super.onBindViewHolder(card, holder, payloads);
        }
    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        if (card.cardInfo != null) {
            // The cast relies on parser being the PaintingCardInfo set in the constructor; hasGif
            // takes the result of hasValidImage.
            card.hasGif = ((PaintingCardInfo)parser).hasValidImage((PaintingCard) card.cardInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected List<ControlIndex> getControlIndexes(@NonNull PaintingCard cardInfo) {
        // The offset is added in place to each ControlIndex and the same list is returned, e.g.
        // offset 5 turns a location of 10 into 15; null is returned when the item or its ctrl list
        // is missing.
        if (cardInfo.item != null && cardInfo.item.ctrl != null) {
            for (ControlIndex controlIndex : cardInfo.item.ctrl) {
                controlIndex.mLocation += offsetHolder.offset;
            }
            return cardInfo.item.ctrl;
        } else {
            return null;
        }
    }

    @Override
    protected void trackBizClick(View view, boolean isRepost, @NonNull FollowingCard card) {
        long commentCount = 0;
        // The reply count is read only for reposts; for other clicks 0 is passed to
        // openDynamicDetail.
        if (isRepost) {
            if (card.cardInfo != null && ((PaintingCard) card.cardInfo).item != null) {
                commentCount = ((PaintingCard) card.cardInfo).item.reply;
            }
        }
        CardRouter.openDynamicDetail(fragment, card, isRepost, cardType, commentCount);
        // After the detail page opens, a click event and a like-show event are reported.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                .Builder
                .eventId("dt_card_dt_click")
                .followingCard(card)
                .build());
        DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click");
    }
}
