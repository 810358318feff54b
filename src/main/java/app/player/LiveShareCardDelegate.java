/*
 * Handles repost cards whose original card is a live share. It installs LiveShareCardInfo as the
 * second parser, renders the original with a LiveShareCardBinder and uses the room id as that
 * card's id. A tap opens the room either through its jump URL or by room id. Binding also fills
 * the card's live trace message from the parser.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LiveShareCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.lib.router.Router;

/**
 * 用于分享房间
 */

public class LiveShareCardDelegate extends RepostCardDelegate {
    public LiveShareCardDelegate(FollowingCardFragment fragment,
                                 int cardType) {
        super(fragment, cardType);
        // parser2 is replaced after the super constructor has run; bindCardFields later casts it
        // back to LiveShareCardInfo, so it must stay of that type.
        parser2 = new LiveShareCardInfo();
    }

    protected long getRoomId(LiveShareCard originalCard) {
        return originalCard.roomId;
    }

    @Override
    protected void bindActions(View view, boolean isTransmit, @NonNull FollowingCard card) {
        // Acts only when the repost has an original card, and that original must be a
        // LiveShareCard for the casts below to succeed.
        if (card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).originalCard != null) {
            if (TextUtils.isEmpty(((LiveShareCard) ((RepostFollowingCard) card.cardInfo).originalCard).jumpUrl)){
                // With no jump URL the room is opened by id; the long roomId is cast to int for
                // this call, and 30102 is the same jump source the URL branch passes.
                CardRouter.openLiveRoom(context, (int) ((LiveShareCard) ((RepostFollowingCard) card.cardInfo).originalCard).roomId,
                        30102, ((LiveShareCard) ((RepostFollowingCard) card.cardInfo).originalCard).broadcastType);
            }else {
                // Otherwise the jump URL is opened through the global Router, carrying the same
                // jump source as an extra.
                Router.getGlobal().withContext(context).withExtra(
                        "extra_jump_from",30102)
                        .open(((LiveShareCard) ((RepostFollowingCard) card.cardInfo).originalCard).jumpUrl);
            }
        }
    }

    @Override
    protected CardRenderer createRenderer2() {
        return createLiveHelper();
    }

    @Override
    protected CardRenderer<RepostFollowingCard<LiveShareCard>> createRenderer() {
        return super.createRenderer();
    }

    @Override
    protected long getCardId2(Object item) {
        // item is the original card of the repost; its room id serves as the card id.
        return getRoomId((LiveShareCard) item);
    }

    protected LiveShareCardBinder createLiveHelper() {
        return new LiveShareCardBinder(fragment, cardType);
    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        // Runs after the base fields are bound, and reads the status tag of the original live card
        // through the parser set in the constructor.
        card.liveTraceMsg = ((LiveShareCardInfo) parser2).getStatusTag((LiveShareCard) ((RepostFollowingCard) card.cardInfo).originalCard);
    }
}
