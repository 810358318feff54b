/*
 * Handles repost cards whose original content is a TextCard, on top of RepostCardDelegate. The
 * constructor installs TextCardInfoProvider as parser2, and createRenderer2 yields a
 * TextCardBinder. createViewHolder adds two handlers: the comment button opens comments using the
 * repost item's reply value, and a tap anywhere on the row goes to onCommentClick unless cardType
 * is 2. bindCardFields copies the repost's vote extension into the original TextCard.
 * trackBizClick simply calls bindActions, which reports click events and opens the original card's
 * detail page with the vote serialized as JSON.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

/**
 * Describe:
 * 转发纯文字
 */
public class RepostTextCardDelegate extends RepostCardDelegate {

    public RepostTextCardDelegate(@NonNull FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);

        // Text-card parser for the reposted content, stored in the inherited parser2 field.
        parser2 = new TextCardInfoProvider();
    }

    @Override
    protected CardRenderer createRenderer2() {
        return createTextBinder();
    }


    protected FollowingCardBinder2<TextCard> createTextBinder() {
        return new TextCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List data) {
        CardViewHolder viewHolder = super.createViewHolder(parent, data);

        viewHolder.setOnClick(FollowingCardR.FollowingId.card_comment, view -> {
            int pos = getCardPosition(viewHolder, data);
            // A stale position or a missing fragment drops the tap.
            if (pos >= 0 && fragment != null) {
                FollowingCard fc = (FollowingCard) data.get(pos);
                // rpId stays 0 unless fc, its cardInfo and the repost item are all present;
                // otherwise it takes item.reply.
                long rpId = 0;
                if (fc != null && fc.cardInfo != null && ((RepostFollowingCard) fc.cardInfo).item != null) {
                    rpId = ((RepostFollowingCard) fc.cardInfo).item.reply;
                }
                fragment.openComments(fc, true, cardType, rpId);
            }
        });

        viewHolder.itemView.setOnClickListener(view -> {
            // For cardType 2 a row tap does nothing. The comment button handler above still works
            // for that type.
            if (cardType != 2) {
                int pos = getCardPosition(viewHolder, data);
                if (pos >= 0 && fragment != null) {
                    FollowingCard fc = (FollowingCard) data.get(pos);
                    // false is passed here, while the comment button passes true.
                    fragment.onCommentClick(fc, false, cardType);
                }
            }
        });
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard item, @NonNull CardViewHolder viewHolder, @NonNull List payloads) {
        super.onBindViewHolder(item, viewHolder, payloads);
    }


    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder viewHolder, @NonNull List payloads) {
        // The TypedItem is cast to FollowingCard, so every item routed here must be one.
        onBindViewHolder(((FollowingCard) item), viewHolder, payloads);
    }

    @Override
    protected long getCardId2(Object object) {
        // The result is item.rpId, or 0 when the TextCard has no item.
        return getRpId((TextCard) object);
    }

    protected long getRpId(TextCard object) {
        return object.item != null ? object.item.rpId : 0;
    }


    @Override
    protected List getDefaultControls(@NonNull Object object) {
        return getControls(((TextCard) object));
    }

    protected List<ControlIndex> getControls(@NonNull TextCard card) {
        // Returns null when the card has no item, so callers must accept a null control list.
        return card.item != null ? card.item.ctrl : null;
    }


    @Override
    protected void bindCardFields(FollowingCard listCard) {
        super.bindCardFields(listCard);
        // All three checks guard the TextCard cast and the extension read; if any is missing, no
        // vote is copied.
        if (listCard.cardInfo != null && ((RepostFollowingCard) listCard.cardInfo).originalCard != null
                && ((RepostFollowingCard) listCard.cardInfo).extension != null) {
            Object o = ((RepostFollowingCard) listCard.cardInfo).originalCard; //原转发用户发布卡片
            ((TextCard) o).setVoteInfo((((RepostFollowingCard) listCard.cardInfo).extension.vote));
        }
    }

    @Override
    protected void trackBizClick(View view, boolean isFakeClicked, @NonNull FollowingCard item) {
        // Because this calls bindActions, one tracked click both reports the events and opens the
        // detail page.
        bindActions(view, isFakeClicked, item);
    }

    @Override
    protected void bindActions(View view, boolean isFakeClicked, @NonNull FollowingCard item) {
        // The event is reported before navigation, with the card attached.
        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder
                        .eventId("dt_card_dt_click")
                        .followingCard(item)
                        .build());
        String biz = "feed-card-dt.0.click";
        DynamicTraceReporter.reportLikeShow(item, biz);

        // vote stays null if cardInfo, extension or extension.vote is missing. Otherwise fastjson
        // serializes the vote object into a JSON string for the detail page.
        String vote = item.cardInfo != null && ((RepostFollowingCard) item.cardInfo).extension != null
                && ((RepostFollowingCard) item.cardInfo).extension.vote != null ? JSON.toJSONString(((RepostFollowingCard) item.cardInfo).extension.vote) : null;
        // The detail page is opened by the original card's id and type, not by the repost's own.
        CardRouter.openDynamicDetailById(fragment, Long.valueOf(item.getOriginalCardId()), isFakeClicked, cardType, vote, null, item.getOriginalType(), item);
    }

}
