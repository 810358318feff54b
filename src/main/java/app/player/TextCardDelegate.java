/*
 * Delegate for plain text cards on top of BasePresenterDelegate. It supplies TextCardBinder as the
 * renderer and TextCardInfoProvider as the parser, and takes control indexes from the card's item.
 * It copies vote data from the extension into the TextCard. On a click it reports tracking events
 * and opens the dynamic detail page. After the parent bind, onBindViewHolder copies the
 * description's dynamicId into rid.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import app.player.TypedItem;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * Describe:纯文字
 */
public class TextCardDelegate extends BasePresenterDelegate {


    public TextCardDelegate(@NonNull FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
    }

    @Override
    protected CardRenderer createRenderer() {
        return createTextBinder();
    }

    @Override
    protected CardParser createParser() {
        // Both factories go through protected methods, so a subclass can replace the parser or
        // renderer by overriding them.
        return createTextInfoProvider();
    }

    protected TextCardInfoProvider createTextInfoProvider() {
        return new TextCardInfoProvider();
    }

    protected FollowingCardBinder2<TextCard> createTextBinder() {
        return new TextCardBinder(fragment, cardType);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard item, @NonNull CardViewHolder viewHolder, @NonNull List payloads) {
        super.onBindViewHolder(item, viewHolder, payloads);
        // The copy runs after the parent bind, so that bind sees the earlier rid; later readers
        // see dynamicId. A null item or description skips the copy.
        if (item != null && item.description!=null) {
            item.description.rid = item.description.dynamicId;
        }
    }

    @Override
    protected List getControlIndexes(@NonNull Object object) {
        return getTextControlIndexes((TextCard) object);
    }

    protected List<ControlIndex> getTextControlIndexes(@NonNull TextCard object) {
        // Returns null when the item or its ctrl list is missing.
        if (object.item != null && object.item.ctrl != null) {
            return object.item.ctrl;
        }
        return null;
    }

    @Override
    protected void trackBizClick(View view, boolean isFakeClicked, @NonNull FollowingCard item) {
        FollowingTraceReporter
                .reportDynamicEvent(
                        FollowDynamicEvent.Builder
                                .eventId("dt_card_dt_click")
                                .followingCard(item)
                                .build());
        // The reply count is passed only for simulated clicks. With item.reply at 5, a simulated
        // click passes 5 and a real tap passes 0.
        long replyCount = 0;
        if (isFakeClicked){
            if (item.cardInfo != null && ((TextCard) item.cardInfo).item != null) {
                replyCount = ((TextCard) item.cardInfo).item.reply;
            }
        }
        // Navigation happens first; the like-show report with the biz string follows.
        CardRouter.openDynamicDetail(fragment, item, isFakeClicked, cardType, replyCount);
        String biz = "feed-card-dt.0.click";
        DynamicTraceReporter.reportLikeShow(item, biz);
    }

    @Override
    protected void bindCardFields(FollowingCard listCard) {
        super.bindCardFields(listCard);
        // The vote is copied only when both cardInfo and extension exist; cardInfo must be a
        // TextCard.
        if (listCard.cardInfo != null && listCard.extension != null) {
            ((TextCard) listCard.cardInfo).setVoteInfo(listCard.extension.vote);
        }
    }

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder viewHolder, @NonNull List payloads) {
        // The TypedItem is cast to FollowingCard and bound through onBindViewHolder, so the rid
        // copy above also runs.
        onBindViewHolder(((FollowingCard) item), viewHolder, payloads);
    }
}
