/*
 * Presents activity cards in the following feed. The constructor takes its renderer from
 * ActivityCardFactory, ActivityCardUserInfoProvider supplies the text and images, and
 * createViewHolder wires the body and repost clicks. A body click opens the sketch target, adding
 * a query parameter for bizType 211, and reports click events. A repost click shares the card only
 * while its sketch is present, and comment clicks open the dynamic detail page.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class ActivityCardAdapter extends BasePresenterDelegate<ActivityCard, ActivityCardUserInfoProvider, FollowingCardBinder2<ActivityCard>> {
    /**
     * The renderer is set here from ActivityCardFactory according to layoutType; createRenderer
     * does not supply one.
     */
    public ActivityCardAdapter(FollowingCardFragment fragment, int cardType, int layoutType) {
        super(fragment, cardType);
        renderer = ActivityCardFactory.create(fragment, cardType, layoutType);
    }

    @Override
    protected ActivityCardUserInfoProvider createParser() {
        return new ActivityCardUserInfoProvider();
    }

    @Override
    protected FollowingCardBinder2<ActivityCard> createRenderer() {
        return null;
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<ActivityCard>> list) {
        CardViewHolder holder = super.createViewHolder(parent, list);
        // Both handlers look up the holder's current position when the click happens; a negative
        // position means no card matches, and the click is ignored.
        holder.setOnClick(FollowingCardR.id.following_activity_layout, view -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard card = list.get(position);
                openTarget(false, (ActivityCard) card.cardInfo);
                // Each body click sends two reports: a dynamic event and a like-show trace under
                // the biz click key.
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_biz_click")
                        .followingCard(card).build());
                DynamicTraceReporter.reportLikeShow(card, "feed-card-biz.0.click");
            }
        });
        holder.setOnClick(FollowingCardR.id.card_repost, view -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                // A card without a sketch is not shared; instead a toast says the original card
                // was deleted.
                if (((ActivityCard) list.get(position).cardInfo).sketch == null) {
                    ToastUtils.show(context, FollowingCardR.string.tip_following_original_card_deleted, 0);
                } else {
                    fragment.onShareClick(list.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    protected void bindItem(TypedItem item, @NonNull CardViewHolder holder, @NonNull List list) {
        super.bindItem(item, holder, list);
    }

    @Override
    protected String getCoverUrl(@NonNull ActivityCard cardInfo) {
        // Returns an empty string rather than null when the card has no sketch.
        return cardInfo.sketch != null ? cardInfo.sketch.cover : "";
    }

    @Override
    protected void handleCommentClick(View view, boolean fromLikeView, @NonNull FollowingCard cardItem) {
        // Opens the detail page with a comment count parsed from the clicked view, then sends the
        // same pair of reports as a body click, but under the dt keys.
        CardRouter.openDynamicDetail(fragment, cardItem, fromLikeView, cardType, parseCommentCount(view, fromLikeView));
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_dt_click")
                .followingCard(cardItem).build());
        DynamicTraceReporter.reportLikeShow(cardItem, "feed-card-dt.0.click");
    }


    /**
     * Does nothing when the sketch is missing. For bizType 211 the target URL gets
     * topic_from=share appended as a query parameter and keeps its existing parameters; other
     * types open the URL unchanged.
     */
    private void openTarget(boolean fromLikeView, @NonNull ActivityCard cardInfo) {
        if (cardInfo.sketch != null) {
            if (cardInfo.sketch.bizType == 211) {
                Uri uri = Uri.parse(cardInfo.sketch.targetUrl).buildUpon()
                        .appendQueryParameter("topic_from", "share").build();
                CardRouter.openUriBiliOnly(context, uri.toString(), 0);
            } else {
                CardRouter.openUriBiliOnly(context, cardInfo.sketch.targetUrl, 0);
            }

        }
    }

    @Nullable
    @Override
    protected List<ControlIndex> getControlIndexes(@NonNull ActivityCard cardInfo) {
        // Control indexes come from the vest, or null when the card has no vest.
        return cardInfo.vest != null ? cardInfo.vest.ctrl : null;
    }
}
