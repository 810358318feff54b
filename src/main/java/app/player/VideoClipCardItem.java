/*
 * Binds non-repost video clip cards through the presenter-based delegate, using
 * VideoClipCardExtractor as parser and VideoClipCardPresenter as renderer. Typed hooks cast the
 * card info to VideoClipCard. Attach and detach resume or stop the shared autoplay holder only for
 * the card that hosts it. A business click first runs the base tracking, then opens the video at
 * the holder's current position.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class VideoClipCardItem extends BasePresenterDelegate {
    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        onBindViewHolder((FollowingCard) item, holder, payloads);
    }

    @Override
    protected List getControlIndexes(@NonNull Object cardInfo) {
        return getControlIndexes((VideoClipCard) cardInfo);
    }

    @Override
    protected CardRenderer createRenderer() {
        return createPlayController();
    }

    /**
     * Each createParser call builds a new extractor.
     */
    @Override
    protected CardParser createParser() {
        return createCardExtractor();
    }

    /**
     * The constructor assigns renderer from createPlayController, and createRenderer calls it
     * again, so each call yields a separate presenter.
     */
    public VideoClipCardItem(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        renderer = createPlayController();
    }

    protected VideoClipCardExtractor createCardExtractor() {
        return new VideoClipCardExtractor();
    }

    protected VideoClipCardPresenter createPlayController() {
        return new VideoClipCardPresenter(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List payloads) {
        final CardViewHolder holder = super.createViewHolder(parent, payloads);
        // The item view carries cardType as its tag, so code holding only the view can read the
        // mode.
        holder.itemView.setTag(cardType);
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard card, @NonNull CardViewHolder holder, @NonNull List payloads) {
        super.onBindViewHolder(card, holder, payloads);
    }

    /**
     * Returns null, not an empty list, when the clip has no item.
     */
    protected List<ControlIndex> getControlIndexes(@NonNull VideoClipCard info) {
        return info.item != null ? info.item.atControl : null;
    }

    @Override
    protected void onViewAttached(CardViewHolder holder) {
        super.onViewAttached(holder);
        // Resuming only for the owning card keeps other attached cards from restarting the shared
        // player.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }

    @Override
    protected void onViewDetached(@NonNull CardViewHolder holder) {
        super.onViewDetached(holder);
        // Only the card that owns the player stops it on detach.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    @Override
    protected void trackBizClick(final View view, final boolean autoPlay, @NonNull final FollowingCard card) {
        // Base tracking runs before the video is opened. time stays 0 when cardInfo or its item is
        // null, and a cardInfo that is not a VideoClipCard fails the cast.
        super.trackBizClick(view, autoPlay, card);
        int time = 0;
        if (card.cardInfo != null && ((VideoClipCard) card.cardInfo).item != null) {
            time = AutoPlayFragmentHolder.getInstance().getCurrentPosition();
        }
        Rect targetRect = new Rect();
        int[] location = new int[2];
        View cover = view.findViewById(FollowingCardR.FollowingId.video_cover);
        cover.getLocationOnScreen(location);
        targetRect.left = location[0] + cover.getPaddingLeft();
        targetRect.top = location[1] + cover.getPaddingTop();
        targetRect.bottom = targetRect.top + cover.getHeight() - cover.getPaddingBottom() - cover.getPaddingTop();
        targetRect.right = targetRect.left + cover.getWidth() - cover.getPaddingLeft() - cover.getPaddingRight();
        // Passes 102 and the value from parseCommentCount, where the repost item passes -1 and 0
        // in these positions.
        fragment.openVideo(card, cardType, autoPlay, time, 102, parseCommentCount(view, autoPlay));
    }


}
