/*
 * Presents reposted activity cards. The constructor sets the user-info provider and the binder
 * chosen from the type code. createViewHolder adds a tap handler that opens the activity's target
 * URL. bindActions reports trace events and opens the detail page of the original card, and the
 * default controls come from the card's vest.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class ActivityCardPresenter extends RepostCardDelegate<ActivityCard, ActivityCardUserInfoProvider, FollowingCardBinder2<ActivityCard>> {

    public ActivityCardPresenter(FollowingCardFragment fragment, int cardType, int type) {
        // parser2 and renderer2 are inherited fields. They are set only after the super
        // constructor returns, so the super constructor runs before either is assigned.
        super(fragment, cardType);
        parser2 = new ActivityCardUserInfoProvider();
        // The binder is chosen here from the type code, not by createRenderer2, which returns
        // null.
        renderer2 = ActivityCardFactory.create(this.fragment, cardType, type);
    }

    @Override
    protected FollowingCardBinder2<ActivityCard> createRenderer2() {
        return null;
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List payloads) {
        CardViewHolder holder = super.createViewHolder(parent, payloads);

        // Without a list, no tap handler is added. The row index is looked up when the tap happens
        // rather than when the holder is created, because the holder can later be bound to a
        // different row. A negative result means the holder has no valid row, and the tap is
        // ignored.
        if (payloads != null) {
            holder.setOnClick(R.id.following_activity_layout, view -> {
                int position = getCardPosition(holder, payloads);
                if (position >= 0) {
                    FollowingCard followingCard = (FollowingCard) payloads.get(position);
                    if (followingCard != null && followingCard.cardInfo != null) {
                        // The unchecked cast expects the card info to be a RepostFollowingCard
                        // wrapping an ActivityCard. The URL comes from the reposted original, and
                        // the tap does nothing if that original or its sketch is null.
                        RepostFollowingCard<ActivityCard> repostFollowingCard = (RepostFollowingCard<ActivityCard>) followingCard.cardInfo;
                        ActivityCard activityCard = repostFollowingCard.originalCard;
                        if (activityCard != null && activityCard.sketch != null) {
                            CardRouter.openUriBiliOnly(context, activityCard.sketch.targetUrl, 0);
                        }
                    }
                }
            });
        }

        return holder;
    }


    @Override
    protected void bindActions(View v, boolean comments, @NonNull FollowingCard followingCard) {
        // Sends the card-click trace event, then the like-show report. After that it opens the
        // detail page using the original card's id and type, not the repost's.
        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder
                        .eventId("dt_card_dt_click")
                        .followingCard(followingCard)
                        .build()
        );
        DynamicTraceReporter.reportLikeShow(followingCard, "feed-card-dt.0.click");
        CardRouter.openDynamicDetailById(fragment,
                Long.valueOf(followingCard.getOriginalCardId()), comments, cardType, null, null,
                Integer.valueOf(followingCard.getOriginalType()), followingCard);
    }


    @Nullable
    @Override
    protected List<ControlIndex> getDefaultControls(@NonNull ActivityCard cardInfo) {
        // Returns null when the card has no vest.
        return cardInfo.vest != null ? cardInfo.vest.ctrl : null;
    }

    @Override
    protected long getCardId2(ActivityCard data) {
        return 0;
    }

}
