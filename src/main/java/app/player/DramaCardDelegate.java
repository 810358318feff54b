/*
 * Presents drama cards in the feed by pairing DramaCardBinder with DramaCardInfoProvider. It uses
 * the season cover and title as the avatar and name, and routes avatar and name clicks through
 * handleCommentClick. It keeps the shared inline player in step with the list, resuming it when
 * its container attaches and stopping it when the container detaches. When a card is opened, the
 * inline playback position is passed along. bindCardFields stores the raw player_info JSON on the
 * card for later player setup.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;

import java.util.List;

public class DramaCardDelegate extends BasePresenterDelegate {

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List items) {
        onBindViewHolder((FollowingCard) item, holder,items);
    }

    @Override
    protected CardRenderer<NewDramaCard> createRenderer() {
        return newDramaBinder();
    }

    @Override
    protected CardParser<NewDramaCard> createParser() {
        return newDramaInfoProvider();
    }

    @Override
    protected String getJumpUrl(@NonNull Object item) {
        return getCardUrl((NewDramaCard) item);
    }

    public DramaCardDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
    }

    protected DramaCardInfoProvider newDramaInfoProvider() {
        // The provider gets context as its Context.
        return new DramaCardInfoProvider(context);
    }

    protected DramaCardBinder newDramaBinder() {
        return new DramaCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List items) {
        final CardViewHolder holder = super.createViewHolder(parent, items);
        holder.setOnClick(FollowingCardR.FollowingId.card_user_avatar, v -> {
            // The position is resolved at click time so a recycled holder acts on its current
            // card. Negative positions are ignored.
            int adapterPosition = getCardPosition(holder, items);
            if (adapterPosition >= 0) {
                handleCommentClick(v, false, (FollowingCard) items.get(adapterPosition));
            }
        });
        holder.setOnClick(FollowingCardR.FollowingId.card_user_name, v -> {
            int adapterPosition = getCardPosition(holder, items);
            if (adapterPosition >= 0) {
                handleCommentClick(v, false, (FollowingCard) items.get(adapterPosition));
            }
        });
        return holder;
    }

    protected String getCardUrl(@NonNull NewDramaCard newDramaCard) {
        return newDramaCard.url;
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard card, CardViewHolder holder, @NonNull List items) {
        super.onBindViewHolder(card, holder, items);
        // After the base bind, the description's rid is overwritten with the episode id whenever
        // both the card info and the description exist.
        if (card.cardInfo != null && card.description != null) {
            card.description.rid = ((NewDramaCard) card.cardInfo).episodeId;
        }
    }

    @Override
    protected void onViewAttached(CardViewHolder holder) {
        super.onViewAttached(holder);
        // Only the holder whose item view is the auto-play container resumes the shared player
        // here, or stops it below. Other cards leave the player alone.
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().resume();
        }
    }

    @Override
    protected void onViewDetached(@NonNull CardViewHolder holder) {
        super.onViewDetached(holder);
        if (AutoPlayFragmentHolder.getInstance().isContainerView(holder.itemView)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    @Override
    protected void bindCardFields(FollowingCard card) {
        super.bindCardFields(card);
        // The raw player_info string from the card's JSON is kept on the card info.
        // buildPlayerParams later passes it as flash_media_resource.
        if (card != null && card.cardInfo != null) {
            ((NewDramaCard) card.cardInfo).playInfoString = JSONObject.parseObject(card.card).getString("player_info");
        }
    }

    @Override
    protected String getAvatarUrl(@NonNull FollowingCard card) {
        // Falls back to a fixed default avatar URL when the card info, the season info or its
        // cover is missing or empty.
        return card.cardInfo != null && ((NewDramaCard) card.cardInfo).seasonInfo != null && !TextUtils.isEmpty(((NewDramaCard) card.cardInfo).seasonInfo.cover) ? ((NewDramaCard) card.cardInfo).seasonInfo.cover : "https://static.example/face/default_avatar.jpg";
    }

    @Override
    protected String getUserName(@NonNull FollowingCard card) {
        // The name is empty when the card info or the season info is missing.
        return card.cardInfo != null && ((NewDramaCard) card.cardInfo).seasonInfo != null ? ((NewDramaCard) card.cardInfo).seasonInfo.title : "";
    }

    @Override
    protected void trackBizClick(View view, boolean isLongClick, @NonNull FollowingCard card) {
        super.trackBizClick(view, isLongClick, card);
        // Searches the clicked view's subtree for the inline player container by its tag. The
        // result is null when no such view is found.
        View container = view.findViewWithTag("view_auto_play_container");

        if (card.cardInfo != null && !TextUtils.isEmpty(((NewDramaCard) card.cardInfo).getUrl())) {
            PlayerFragment playerFragment;
            int progress;
            // resume from the inline player's position when it is attached and ready
            if (container != null && fragment != null
                    && (playerFragment = (PlayerFragment) fragment.getChildFragmentManager().findFragmentById(container.getId())) != null
                    && playerFragment.isAdded() && playerFragment.isPlaying()) {
                // A player that reports 42000 passes 42000 as the progress. In every other case
                // the page opens from 0.
                progress = playerFragment.getCurrentPosition();
            } else {
                progress = 0;
            }

            // Routes from the fragment activity when there is a fragment, and from context otherwise.
            if (fragment != null) {
                // isLongClick goes through as given. The fourth argument is always false here,
                // whereas playAutoPlay passes its isRepost value.
                CardRouter.openSeasonOrUriWithProgress(fragment.getActivity(), ((NewDramaCard) card.cardInfo).url, isLongClick, false, progress);
            } else {
                CardRouter.openSeasonOrUriWithProgress(context, ((NewDramaCard) card.cardInfo).url, isLongClick, false, progress);
            }
        }
    }

    @NonNull
    @Override
    protected String getCardTag(@NonNull FollowingCard card) {
        // The tag is the same drama label string for every card.
        return context.getString(FollowingCardR.string.user_mark_drama);
    }
}
