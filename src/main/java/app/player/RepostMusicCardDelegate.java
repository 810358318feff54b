/*
 * Handles reposts whose original is a music card: MusicCardInfoProvider parses the original and
 * MusicCardBinder draws it. Click handlers route the music body to comments and the cover to the
 * fragment's music action. Jump URLs and the music URI come from the original MusicCard's schema,
 * and the jump URL falls back to the base value when the original is missing.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class RepostMusicCardDelegate extends RepostCardDelegate {

    public RepostMusicCardDelegate(FollowingCardFragment cardContext, int cardType) {
        super(cardContext, cardType);
        // parser2 is assigned directly here, while the renderer for the original comes from
        // createRenderer2.
        parser2 = new MusicCardInfoProvider();
    }

    protected MusicCardBinder createMusicPresenter() {
        return new MusicCardBinder(fragment, cardType);
    }


    @Override
    protected CardRenderer createRenderer2() {
        return createMusicPresenter();
    }

    @Override
    protected long getCardId2(Object cardInfo) {
        // The id used for the original card is MusicCard.id.
        return getId((MusicCard) cardInfo);
    }

    @Override
    protected String getJumpUrl(@NonNull Object cardInfo) {
        return getOriginalSchema((RepostFollowingCard) cardInfo);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List list) {
        CardViewHolder holder = super.createViewHolder(parent, list);
        holder.setOnClick(FollowingCardR.FollowingId.music_wrapper, (View.OnClickListener) v -> {
            int cardPositon = getCardPosition(holder, list);
            if (cardPositon >= 0) {
                handleCommentClick(v, false, (FollowingCard) list.get(cardPositon));
            }
        });

        holder.setOnClick(FollowingCardR.FollowingId.music_cover_wrapper, (View.OnClickListener) v -> {
            int cardPositon = getCardPosition(holder, list);
            if (cardPositon >= 0) {
                FollowingCard card = (FollowingCard) list.get(cardPositon);
                // The cover tap passes the outer repost card together with the MusicCard unwrapped
                // from its originalCard.
                MusicCard musicCard = (MusicCard) ((RepostFollowingCard) card.cardInfo).originalCard;
                fragment.onMusicAction(card, musicCard);
            }
        });

        return holder;
    }

    protected long getId(MusicCard cardInfo) {
        return cardInfo.id;
    }

    protected String getOriginalSchema(@NonNull RepostFollowingCard<MusicCard> cardInfo) {
        // For example, a repost whose originalCard is null yields super.getJumpUrl instead of a
        // schema.
        return cardInfo.originalCard != null ? cardInfo.originalCard.schema : super.getJumpUrl(cardInfo);
    }

    @Override
    protected void bindActions(View view, boolean isRepost, @NonNull FollowingCard card) {
        // Builds the same keyboard flag as MusicCardDelegate from the original's reply count, e.g.
        // replyCnt 0 gives "&keyboard=1"; this override does not call super and does nothing when
        // the original is missing.
        if (card.cardInfo != null && ((RepostFollowingCard<MusicCard>) card.cardInfo).originalCard != null) {
            int isNoReply = ((MusicCard) ((RepostFollowingCard) card.cardInfo).originalCard).replyCnt > 0 ? 0 : 1;
            String uri = ((MusicCard) ((RepostFollowingCard) card.cardInfo).originalCard).schema + "&keyboard=" + String.valueOf(isNoReply);
            CardRouter.openMusicUri(context, uri, isRepost);
        }
    }
}
