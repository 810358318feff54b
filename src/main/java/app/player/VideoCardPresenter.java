/*
 * Presents a plain video card whose cardInfo is itself a VideoCard, with an autoplay player in a
 * container tagged "view_auto_play_container". The parser and renderer come from the overridable
 * factories createCardDataProvider and createPlayerHelper. bindCardFields copies "player_info"
 * from the card's raw JSON into the VideoCard. After the superclass click tracking, trackBizClick
 * opens the video at the current player position and reports the duration. The holder that owns
 * the tracked container resumes or stops the shared AutoPlayFragmentHolder as it attaches and
 * detaches.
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
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class VideoCardPresenter extends BasePresenterDelegate {

    /**
     * Subclasses can swap the parser here; createParser returns a fresh one on each call.
     */
    protected VideoCardDataProvider createCardDataProvider() {
        return new VideoCardDataProvider();
    }

    protected VideoCardItem createPlayerHelper() {
        return new VideoCardItem(fragment, cardType);
    }

    public VideoCardPresenter(FollowingCardFragment cardContext, int cardtype) {
        super(cardContext, cardtype);
        // Only renderer is set here; the parser comes through the createParser hook.
        renderer = createPlayerHelper();
    }

    @Nullable
    @Override
    protected List getControlIndexes(@NonNull Object card) {
        // Casts to VideoCard and returns its ctrl list, which may be null.
        return getControlIndexes((VideoCard) card);
    }


    @SuppressWarnings({"unchecked"})
    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List list) {
        final CardViewHolder holder = super.createViewHolder(parent, list);

        // The position is resolved at click time because the holder is rebound to other rows; a
        // negative value drops the click.
        holder.setOnClick(FollowingCardR.id.root, (View v) -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(v, false, (FollowingCard) list.get(position));
            }
        });

        // Consumes the long press only when both a card and a fragment exist.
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
    protected void onBindViewHolder(FollowingCard card, @NonNull CardViewHolder holder, @NonNull List payloads) {
        super.onBindViewHolder(card, holder, payloads);
    }


    @Override
    protected void trackBizClick(View view, boolean fromComment, @NonNull FollowingCard card) {
        // The superclass tracking runs first, so it happens even when no video is opened below.
        super.trackBizClick(view, fromComment, card);
        View videoContainerView = view.findViewWithTag("view_auto_play_container");
        FollowDynamicEvent.Builder builder = FollowDynamicEvent.Builder.eventId("dt_autoplay_click_duration").followingCard(card);
        // Needs the card payload, the tagged container and the fragment. Without any of them the
        // event is still reported, but with no duration.
        if (card.cardInfo != null && videoContainerView != null && fragment != null) {
            VideoCard videoCard = (VideoCard) card.cardInfo;
            int playerPosition = 0;
            // Sharable-jump videos hand the player fragment to AutoPlayManager and open at
            // position 0. Others take the position only from a PlayerFragment that is added and
            // playing. Another fragment type in the container throws on the cast.
            if (((VideoCard) (card.cardInfo)).isJumpSharable()) {
                Fragment autoPlayFragment = fragment.getChildFragmentManager().findFragmentById(videoContainerView.getId());
                AutoPlayFragmentHolder.getInstance().onFragmentShown(autoPlayFragment);
            } else {
                PlayerFragment autoPlayFragment2 = (PlayerFragment) fragment.getChildFragmentManager().findFragmentById(videoContainerView.getId());
                if (autoPlayFragment2 != null && autoPlayFragment2.isAdded() && autoPlayFragment2.isPlaying()) {
                    playerPosition = autoPlayFragment2.getCurrentPosition();
                }
            }
            CardRouter.openVideoCard(context, videoCard, card.getBusinessId(), fromComment, card.isRepostCard(), playerPosition);
            // The position is divided by 1000 as a float, so 4200 is appended as
            // click_duration=4.2.
            builder.msgAppend("click_duration=" + String.valueOf(playerPosition * 1f / 1000));
        }
        FollowingTraceReporter.reportDynamicEvent(builder.build());

    }

    @Override
    protected CardParser createParser() {
        return createCardDataProvider();
    }

    @Override
    protected CardRenderer createRenderer() {
        return createPlayerHelper();
    }


    @Override
    protected void bindItem(TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // Unchecked cast: only FollowingCard is verified at runtime, not its VideoCard parameter.
        FollowingCard<VideoCard> card = (FollowingCard) item;
        onBindViewHolder(card, holder, payloads);
    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        if (card == null || card.cardInfo == null) {
            return;
        }
        // The whole raw card JSON is parsed to copy "player_info" into playInfoString, which
        // buildPlayerParams sends as "flash_media_resource". A missing key stores null.
        JSONObject jsonObject = JSONObject.parseObject(card.card);
        ((VideoCard) card.cardInfo).playInfoString = jsonObject.getString("player_info");
    }

    @Override
    protected void onViewAttached(CardViewHolder holder) {
        super.onViewAttached(holder);
        // Only the holder for the tracked container resumes playback on attach.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }

    @Override
    protected void onViewDetached(@NonNull CardViewHolder holder) {
        super.onViewDetached(holder);
        // Detaching any other card leaves the player running; only the tracked container's holder
        // stops it.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    @NonNull
    @Override
    protected String getCardTag(@NonNull FollowingCard card) {
        // The tag is empty when context is null. Otherwise a cooperation video gets the
        // cooperation label and any other video the plain video mark.
        if (context == null) {
            return "";
        }
        return (card.cardInfo != null && ((VideoCard) card.cardInfo).isCooperation()) ? context.getString(FollowingCardR.string.cooperation_with_others_dot) : context.getString(FollowingCardR.string.user_mark_video);
    }

    @Nullable
    protected List<ControlIndex> getControlIndexes(@NonNull VideoCard view) {
        return view.ctrl;
    }
}
