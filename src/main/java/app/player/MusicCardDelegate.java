/*
 * Wires music cards into the feed. MusicCardBinder is the renderer and MusicCardInfoProvider the
 * parser, both built through overridable factory hooks. Click handlers are added on the music body
 * and the cover, and a business click opens the card's schema with a reply flag appended. Each
 * click handler looks up the card through getCardPosition when tapped and does nothing when that
 * returns a negative position.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class MusicCardDelegate extends BasePresenterDelegate {

    public MusicCardDelegate(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
    }

    protected MusicCardInfoProvider createMusicHelper() {
        return new MusicCardInfoProvider();
    }

    protected MusicCardBinder createMusicPresenter() {
        return new MusicCardBinder(fragment, cardType);
    }


    /**
     * createRenderer and createParser only call the protected factories, so a subclass changes the
     * binder or provider by overriding createMusicPresenter or createMusicHelper.
     */
    @Override
    protected CardRenderer createRenderer() {
        return createMusicPresenter();
    }

    @Override
    protected CardParser createParser() {
        return createMusicHelper();
    }

    @Override
    protected String getJumpUrl(@NonNull Object cardInfo) {
        return schemaOf((MusicCard) cardInfo);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List list) {
        CardViewHolder holder = super.createViewHolder(parent, list);
        // Tapping the music body is handled as a comment click with isRepost false.
        holder.setOnClick(FollowingCardR.FollowingId.music_wrapper, (View.OnClickListener) v -> {
            int cardPosition = getCardPosition(holder, list);
            if (cardPosition >= 0) {
                handleCommentClick(v, false, (FollowingCard) list.get(cardPosition));
            }
        });

        // Tapping the cover hands the card and its MusicCard to the fragment; the cast assumes
        // cardInfo is a MusicCard.
        holder.setOnClick(FollowingCardR.FollowingId.music_cover_wrapper, (View.OnClickListener) v -> {
            int cardPosition = getCardPosition(holder, list);
            if (cardPosition >= 0) {
                FollowingCard card = (FollowingCard) list.get(cardPosition);
                fragment.onMusicAction(card, (MusicCard) card.cardInfo);
            }
        });
        return holder;
    }


    protected String schemaOf(@NonNull MusicCard cardInfo) {
        return cardInfo.schema;
    }

    @Override
    protected void trackBizClick(View view, boolean isRepost, @NonNull FollowingCard card) {
        super.trackBizClick(view, isRepost, card);
        if (card.cardInfo != null) {
            // isNoReply is 0 when the card has replies and 1 when it has none, e.g. replyCnt 3
            // appends "&keyboard=0" to the schema before the URI is opened.
            int isNoReply = ((MusicCard) card.cardInfo).replyCnt > 0 ? 0 : 1;
            String uri = ((MusicCard) card.cardInfo).schema + "&keyboard=" + String.valueOf(isNoReply);
            CardRouter.openMusicUri(context, uri, isRepost);
        }
    }

    @NonNull
    @Override
    protected String getCardTag(@NonNull FollowingCard card) {
        return context.getString(FollowingCardR.string.user_mark_music);
    }
}
