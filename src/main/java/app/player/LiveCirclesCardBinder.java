/*
 * Binds the card that holds the live-room strip. Each bind hides the strip when the card has no
 * rooms, then either builds a new LiveCircleAdapter with a horizontal layout and a click listener,
 * or hands the new content to the existing adapter and scrolls back to the start. The listener
 * opens a room through its jump URL with a click event, or opens the followed-live page from the
 * footer.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingLayout;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.LiveRoom;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 直播列表card
 */

public class LiveCirclesCardBinder extends BaseCardDelegate<LiveContent> {

    public LiveCirclesCardBinder(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<LiveContent>> list) {
        // The card layout contains the RecyclerView looked up by id in onBindViewHolder.
        return CardViewHolder.create(context, parent, FollowingLayout.layout_following_card_circle_lives);
    }

    /**
     * The list is hidden when the card has no rooms, but the adapter is still set up below
     * unless the card has no content to build one from.
     */
    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<LiveContent> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        RecyclerView listView = (RecyclerView) holder.findView(FollowingId.list);

        // The strip is shown only when there is at least one room.
        if (card != null
                && card.cardInfo != null
                && card.cardInfo.rooms != null
                && !card.cardInfo.rooms.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        LiveCircleAdapter adapter = (LiveCircleAdapter) listView.getAdapter();
        // An existing adapter with no items is rebuilt rather than refilled, so an empty list gets
        // new content, listener and layout manager.
        if (adapter == null || listView.getAdapter().getItemCount() <= 0) {
            // Without content there is nothing to build an adapter from, so the strip keeps
            // whatever adapter it had.
            if (card.cardInfo == null) {
                return;
            }
            adapter = new LiveCircleAdapter(context, card.cardInfo);
            // Room clicks route to the room's own jump URL and report the room title and id; the
            // footer opens the followed-live page.
            adapter.setListener(new LiveCircleAdapter.LiveClickListener() {
                @Override
                public void onRoomClick(LiveRoom room) {
                    CardRouter.openUriWithExtraJump(context, room.jump_url);

                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_sum_live_click")
                            .origType("live")
                            .origName(room.title)
                            .origId(String.valueOf(room.roomId))
                            .pageTab()
                            .status()
                            .build());
                }

                @Override
                public void onMoreClick() {
                    CardRouter.openLiveFollow(context);
                }
            });
            listView.setAdapter(adapter);
            // The strip's size does not depend on its contents, so item changes need not remeasure
            // it.
            listView.setHasFixedSize(true);
            // Rooms are laid out left to right in one row.
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            // setContent ignores the same object, so only new content resets the list.
            adapter.setContent(card.cardInfo);
            // A reused holder may have been scrolled for an earlier card, so the strip returns to
            // its first room.
            listView.scrollToPosition(0);
        }
    }
}
