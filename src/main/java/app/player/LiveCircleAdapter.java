/*
 * Shows a horizontal strip of live rooms, one avatar-and-name item per room, with an optional
 * trailing "more" item that shows the total live count. Room data lives in the inherited mediaList
 * and is replaced through setContent, which refreshes the footer flag and count and then calls
 * setRooms. Binding an item pushes the avatar URL, the name and a value taken from a shared
 * one-second animator into the item's view group, and reports a show trace. Clicks and the
 * footer's appearance on screen go to an optional LiveClickListener and to the trace reporter.
 */
package app.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingDrawable;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingLayout;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.LiveRoom;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.LiveRoomTraceMsg;
import com.bilibili.bplus.followingcard.widget.FollowingLiveViewGroup;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardList;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

/**
 * 直播列表
 *
 */
public class LiveCircleAdapter extends CardList {
    /**
     * View types returned by getItemViewType; only these two are ever produced.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;
    /**
     * When true, the last adapter position is rendered as the "more" footer instead of a room.
     */
    private boolean showMore;
    private int avatarSize;
    private LiveContent content;
    private LayoutInflater inflater;
    private LiveClickListener listener;
    /**
     * Total live count shown in the footer's count text; it can differ from the number of rooms in
     * the list.
     */
    private int totalCount;

    /**
     * Replaces the shown rooms; the footer flag and count always change together with the room
     * list.
     */
    public void setContent(LiveContent content) {
        // The same object is ignored, so rebinding a card with unchanged content does not reset
        // the list or restart the animator.
        if (this.content == content) return;
        // Null content empties the list and hides the footer.
        if (content == null) {
            showMore = false;
            totalCount = 0;
            clearRooms();
        } else {
            this.content = content;
            showMore = content.isShowMoreButton();
            totalCount = content.total_count;
            setRooms(content.rooms);
        }
    }

    /**
     * The content must not be null here, since its rooms, footer flag and count are read directly.
     */
    public LiveCircleAdapter(Context context, LiveContent content) {
        super(context, content.rooms);
        inflater = LayoutInflater.from(context);
        // Avatar size in pixels, used for both width and height when building sized avatar URLs.
        avatarSize = ScreenUtils.dpToPx(this.context, 48.0f);
        showMore = content.isShowMoreButton();
        totalCount = content.total_count;
    }

    /**
     * Room items report a click trace and notify the listener; the footer only notifies the
     * listener and reports a single event.
     */
    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                holder = new CardViewHolder(context, inflater.inflate(FollowingLayout.layout_following_card_circle_live, parent, false));
                CardViewHolder finalHolder = holder;
                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        // The position is read at click time, so a recycled holder resolves to the
                        // room it currently shows.
                        LiveRoom room = mediaList.get(finalHolder.getAdapterPosition());
                        listener.onRoomClick(room);
                        LiveRoomTraceMsg traceMsg = new LiveRoomTraceMsg();
                        // maxShowIndex is the largest position bound so far, letting the click
                        // trace say how far the strip was scrolled.
                        traceMsg.LiveRoomClickMsg(finalHolder.getAdapterPosition(), maxShowIndex, getItemCount(), room);
                        FollowingTraceReporter.reportLiveRoom("dynamic_anchor_uphead_click", traceMsg);
                    }
                });
                break;
            case TYPE_FOOTER:
                holder = new CardViewHolder(context, inflater.inflate(FollowingLayout.layout_following_card_circle_live_more, parent, false));
                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onMoreClick();
                        FollowingTraceReporter.reportLiveRoomId("dynamic_morelive_click");
                    }
                });
                break;
            // Not reached through this adapter's own getItemViewType, which returns only the two
            // types above.
            default:
                holder = new CardViewHolder(context, null);
        }
        return holder;
    }

    /**
     * Implemented by the card binder to open a room or the full live list.
     */
    interface LiveClickListener {
        void onRoomClick(LiveRoom room);

        void onMoreClick();
    }

    /**
     * Shared by every item bound after the last room reset; null means the next item bind starts a
     * new one.
     */
    private ValueAnimator animator;

    @Override
    public void setRooms(List rooms) {
        super.setRooms(rooms);
        // Dropping the animator makes the first bind after new rooms start a fresh one-second run.
        animator = null;
    }

    /**
     * Set on the footer's first attach and cleared on its detach, so each time it comes back into
     * view it is reported again, but only once per appearance.
     */
    private boolean moreExposed = false;

    /**
     * Only grows while this adapter lives; it is not reset when rooms change.
     */
    private int maxShowIndex;

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        LiveRoom room;
        String url;
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                // Guards against positions beyond the room list, in which case nothing is bound.
                room = position >= mediaList.size() ? null : mediaList.get(position);
                if (room != null) {
                    // One animator runs from 0 to 1000 over 1000 ms and is not restarted for later
                    // items.
                    if (animator == null) {
                        animator = ValueAnimator.ofInt(0, 1000);
                        animator.setDuration(1000);
                        animator.start();
                    }
                    url = PictureUrls.buildSizedUrl(avatarSize, avatarSize, room.face);
                    FollowingLiveViewGroup viewGroup = (FollowingLiveViewGroup) holder.findView(FollowingId.following_vp_live);
                    viewGroup.bindViews(
                            ((LottieAnimationView) holder.findView(FollowingId.following_lav)),
                            (StaticImageView) holder.findView(FollowingId.following_iv_user_avatar),
                            (TextView) holder.findView(FollowingId.following_tv_user_name)
                    );
                    // Items bound later get a smaller value: if the animator has reached 300 when
                    // an item binds, that item receives 700.
                    viewGroup.setData(url, room.uname, 1000 - (int) animator.getAnimatedValue());
                    viewGroup.refreshView();
                    LiveRoomTraceMsg traceMsg = new LiveRoomTraceMsg();
                    traceMsg.LiveRoomShowMsg(position, getItemCount(), room);
                    FollowingTraceReporter.reportLiveRoom("dynamic_anchor_uphead_show", traceMsg);
                    // Keeps the furthest shown position for the click trace.
                    maxShowIndex = Math.max(position, maxShowIndex);
                }
                break;
            case TYPE_FOOTER:
                // The footer shows the room at its own position only if the list has one there;
                // otherwise it is left unbound.
                room = position >= mediaList.size() ? null : mediaList.get(position);
                if (room != null) {
                    url = PictureUrls.buildSizedUrl(avatarSize, avatarSize, room.face);
                    StaticImageView iv = (StaticImageView) holder.findView(FollowingId.following_iv_user_avatar);
                    // The placeholder is shown until the avatar loads.
                    iv.getHierarchy().setPlaceholderImage(FollowingDrawable.ic_noface);
                    ImageLoader.getInstance().loadImage(url, iv);
                    ((TextView) holder.findView(FollowingId.live_count)).setText(String.valueOf(totalCount));
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With showMore true and 5 items, positions 0 to 3 are rooms and position 4 is the footer;
        // with showMore false all are rooms.
        return showMore && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // Prevents repeat show events while the footer stays attached.
            if (!moreExposed) {
                FollowingTraceReporter.reportLiveRoomId("dynamic_morelive_show");
                moreExposed = true;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CardViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // Re-arms the show event for the next time the footer scrolls into view.
            moreExposed = false;
        }
    }

    public void setListener(LiveClickListener listener) {
        this.listener = listener;
    }
}
