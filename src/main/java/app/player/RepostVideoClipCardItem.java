/*
 * Adapts repost cards whose original content is a video clip to the shared repost delegate. The
 * typed hooks cast the generic card info to VideoClipCard and forward it to helpers here. The
 * constructor installs a VideoClipCardExtractor as parser and a VideoClipCardPresenter as
 * renderer. Attach and detach events resume or stop the single shared autoplay holder only when
 * this item's view is its current container. Clicks read the holder's playback position and pass
 * it to the fragment together with the card.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class RepostVideoClipCardItem extends RepostCardDelegate {
    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        onBindViewHolder((FollowingCard) item, holder, payloads);
    }

    @Override
    protected CardRenderer createRenderer2() {
        return createPlayController();
    }

    @Override
    protected long getCardId2(Object cardInfo) {
        return getItemId((VideoClipCard) cardInfo);
    }

    @Override
    protected List getDefaultControls(@NonNull Object cardInfo) {
        return getControlIndexes((VideoClipCard) cardInfo);
    }

    /**
     * Both this constructor and createRenderer2 call createPlayController, and each call builds a
     * new presenter, so renderer2 and any renderer from createRenderer2 are separate instances.
     */
    public RepostVideoClipCardItem(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        parser2 = new VideoClipCardExtractor();
        renderer2 = createPlayController();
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
     * Card ids come from the clip item's id; a clip without an item gets 0.
     */
    protected long getItemId(VideoClipCard info) {
        return info.item != null ? info.item.id : 0l;
    }

    @Override
    protected void onViewAttached(CardViewHolder holder) {
        super.onViewAttached(holder);
        // Only the card currently hosting the shared player resumes it, so other cards scrolling
        // into view leave playback untouched.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }

    @Override
    protected void onViewDetached(@NonNull CardViewHolder holder) {
        super.onViewDetached(holder);
        // Stopping is limited to the card that owns the player, so detaching any other card does
        // not interrupt it.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    /**
     * Returns null, not an empty list, when the clip has no item, so callers must handle null.
     */
    protected List<ControlIndex> getControlIndexes(@NonNull VideoClipCard info) {
        return info.item != null ? info.item.atControl : null;
    }

    @Override
    protected void bindActions(final View view, final boolean autoPlay, @NonNull final FollowingCard card) {
        // cardInfo must be a RepostFollowingCard whose originalCard is a VideoClipCard, or the
        // casts throw; when cardInfo, originalCard or its item is null, time stays 0 and the
        // holder is not asked for a position.
        int time = 0;
        if (card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).originalCard != null
                && ((VideoClipCard) ((RepostFollowingCard) card.cardInfo).originalCard).item != null) {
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
        fragment.openVideo(card, cardType, autoPlay, time, -1, 0l);
    }


}
