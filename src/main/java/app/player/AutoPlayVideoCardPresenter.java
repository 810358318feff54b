/*
 * Presents a card whose cardInfo is a repost wrapping a VideoCard, with an autoplay player in a
 * container view tagged "view_auto_play_container". The constructor installs VideoCardDataProvider
 * as parser and a VideoCardItem as renderer. bindCardFields copies the repost's "player_info" JSON
 * into the wrapped VideoCard. bindActions opens that video through CardRouter at the current
 * playback position and reports a duration event. Attaching and detaching the container's holder
 * resumes or stops the shared AutoPlayFragmentHolder.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class AutoPlayVideoCardPresenter extends RepostCardDelegate {

    /**
     * Both helpers are assigned after super(...) returns, so createPlayerHelper reads fragment and
     * cardType as the superclass constructor left them.
     */
    public AutoPlayVideoCardPresenter(FollowingCardFragment context, int type) {
        super(context, type);
        parser2 = new VideoCardDataProvider();
        renderer2 = createPlayerHelper();
    }

    /**
     * Overridable factory used by both the constructor and createRenderer2; each call builds a new
     * VideoCardItem.
     */
    protected VideoCardItem createPlayerHelper() {
        return new VideoCardItem(fragment, cardType);
    }

    @Nullable
    @Override
    protected List getDefaultControls(@NonNull Object card) {
        // The argument must be a VideoCard or the cast throws; the list returned may be null.
        return getControlIndexes((VideoCard) card);
    }


    @SuppressWarnings({"unchecked"})
    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List list) {
        final CardViewHolder holder = super.createViewHolder(parent, list);
        // The position is looked up at click time because a holder is reused for different rows; a
        // negative result means no card, and the click is dropped.
        holder.setOnClick(FollowingCardR.id.root, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(v, false, (FollowingCard) list.get(position));
            }
        });

        // Returns true to consume the long press only when both a card and a fragment exist.
        holder.setOnLongClick(FollowingCardR.id.root, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0 && fragment != null) {
                FollowingCard card = (FollowingCard) list.get(position);
                fragment.onCommentClick(card, false, cardType);
                return true;
            }
            return false;
        });
        return holder;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onBindViewHolder(@NonNull FollowingCard card, @NonNull CardViewHolder holder, @NonNull List payloads) {
        super.onBindViewHolder(card, holder, payloads);
    }


    @Override
    protected CardRenderer createRenderer2() {
        return createPlayerHelper();
    }

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // Unchecked cast: only FollowingCard is verified at runtime, not its VideoCard parameter.
        FollowingCard<VideoCard> card = (FollowingCard) item;
        onBindViewHolder(card, holder, payloads);
    }

    @Override
    protected long getCardId2(Object card) {
        // The argument must be a VideoCard; its aid serves as the card id.
        return getAid((VideoCard) card);
    }

    protected long getAid(VideoCard card) {
        return card.aid;
    }

    @Override
    protected void bindActions(View view, boolean bindComment, @NonNull FollowingCard card) {
        // The container is found by tag under the clicked view. If it, the repost's original card
        // or the fragment is missing, nothing opens, but the event is still reported without a
        // duration.
        View videoContainerView = view.findViewWithTag("view_auto_play_container");
        FollowDynamicEvent.Builder builder = FollowDynamicEvent.Builder.eventId("dt_autoplay_click_duration").followingCard(card);
        if (card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).originalCard != null && videoContainerView != null && fragment != null) {
            VideoCard videoCard = (VideoCard) ((RepostFollowingCard) card.cardInfo).originalCard;
            int playerPosition = 0;
            // Sharable-jump videos hand the embedded player fragment to AutoPlayManager and open
            // at position 0. Otherwise the position is read only from a PlayerFragment that is
            // added and playing. Any other fragment type in the container throws on the cast.
            if (((VideoCard) (((RepostFollowingCard) card.cardInfo).originalCard)).isJumpSharable()) {
                Fragment autoPlayFragment = fragment.getChildFragmentManager().findFragmentById(videoContainerView.getId());
                AutoPlayFragmentHolder.getInstance().onFragmentShown(autoPlayFragment);
            } else {
                PlayerFragment autoPlayFragment2 = (PlayerFragment) fragment.getChildFragmentManager().findFragmentById(videoContainerView.getId());
                if (autoPlayFragment2 != null && autoPlayFragment2.isAdded() && autoPlayFragment2.isPlaying()) {
                    playerPosition = autoPlayFragment2.getCurrentPosition();
                }
            }
            CardRouter.openVideoCard(context, videoCard, card.getBusinessId(), bindComment, card.isRepostCard(), playerPosition);
            // The position is divided by 1000 as a float, so 12500 is appended as
            // click_duration=12.5 and 0 as 0.0.
            builder.msgAppend("click_duration=" + String.valueOf(playerPosition * 1f / 1000));
        }
        FollowingTraceReporter.reportDynamicEvent(builder.build());

    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        // A null card, cardInfo or original card keeps only the superclass binding.
        if (card == null || card.cardInfo == null || ((RepostFollowingCard) card.cardInfo).originalCard == null) {
            return;
        }
        // The repost's raw original JSON is parsed to pull "player_info". Its string becomes
        // playInfoString, which buildPlayerParams passes on as "flash_media_resource". A missing
        // key stores null.
        JSONObject jsonObject = JSONObject.parseObject(((RepostFollowingCard) card.cardInfo).original);
        ((VideoCard) ((RepostFollowingCard) card.cardInfo).originalCard).playInfoString = jsonObject.getString("player_info");
    }

    @Override
    protected void onViewAttached(CardViewHolder holder) {
        super.onViewAttached(holder);
        // Only the holder whose itemView is the tracked autoplay container resumes playback;
        // attaching any other card leaves the player alone.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }

    @Override
    protected void onViewDetached(@NonNull CardViewHolder holder) {
        super.onViewDetached(holder);
        // Stops playback only when the tracked container's holder leaves, so other cards scrolling
        // away don't stop it.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    @Nullable
    protected List<ControlIndex> getControlIndexes(@NonNull VideoCard view) {
        return view.ctrl;
    }

}
