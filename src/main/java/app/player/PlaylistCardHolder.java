/*
 * Plugs playlist cards into the shared card delegate, supplying the playlist renderer and parser
 * through overridable factory methods. Each created holder gets two tap handlers that look up the
 * card's position in dataList at tap time and ignore the tap when that position is negative: the
 * body opens comments through handleCommentClick, and the cover opens the playlist by its id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PlaylistCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class PlaylistCardHolder extends BasePresenterDelegate {
    @Override
    protected CardRenderer createRenderer() {
        return createPlaylistBinder();
    }

    @Override
    protected CardParser createParser() {
        return createPlaylistInfo();
    }

    public PlaylistCardHolder(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull final ViewGroup parent, List dataList) {
        // Handlers are attached after the base class has built the holder.
        final CardViewHolder holder = super.createViewHolder(parent, dataList);
        holder.setOnClick(FollowingCardR.id.playlist_wrapper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is resolved on each tap rather than at creation, because the holder is
                // reused for different rows.
                int position = getCardPosition(holder, dataList);
                if (position >= 0) {
                    handleCommentClick(v, false, (FollowingCard) dataList.get(position));
                }
            }
        });

        holder.setOnClick(FollowingCardR.id.playlist_cover_wrapper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getCardPosition(holder, dataList);
                if (position >= 0) {
                    FollowingCard followingCard = (FollowingCard) dataList.get(position);
                    // Taps on a card without cardInfo do nothing; otherwise cardInfo must be a
                    // PlaylistCard or the cast throws.
                    if (followingCard.cardInfo != null) {
                        CardRouter.openPlaylist(parent.getContext(), ((PlaylistCard) followingCard.cardInfo).id, false);
                    }
                }
            }
        });
        return holder;
    }

    protected PlaylistCardInfo createPlaylistInfo() {
        return new PlaylistCardInfo();
    }

    protected PlaylistCardBinder createPlaylistBinder() {
        return new PlaylistCardBinder(fragment, cardType);
    }
}
