/*
 * Handles cards that repost a playlist by plugging playlist specifics into RepostCardDelegate. It
 * installs PlaylistCardInfo as parser2 and supplies PlaylistCardBinder to render the embedded
 * original. It casts the opaque card objects to PlaylistCard to get ids. Taps on the playlist body
 * or cover resolve the card's position and go through handleCommentClick, while bindActions opens
 * the playlist using the reposted original's id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PlaylistCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * Describe:
 * 转发
 */
public class RepostPlaylistDelegate extends RepostCardDelegate {


    public RepostPlaylistDelegate(@NonNull FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        // Playlist-specific parser for the reposted content, stored in the inherited parser2
        // field.
        parser2 = new PlaylistCardInfo();
    }

    @Override
    protected CardRenderer createRenderer2() {
        // Renderer for the original playlist content shown inside the repost.
        return createPlaylistBinder();
    }

    protected PlaylistCardBinder createPlaylistBinder() {
        return new PlaylistCardBinder(fragment, cardType);
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, List data) {
        CardViewHolder viewHolder = super.createViewHolder(parent, data);

        viewHolder.setOnClick(FollowingCardR.FollowingId.playlist_wrapper, view -> {
            // A negative position means the holder no longer maps to an item in data, and the tap
            // is ignored.
            int pos = getCardPosition(viewHolder, data);
            if (pos >= 0) {
                // false marks this as a real tap, not a simulated one.
                handleCommentClick(view, false, (FollowingCard) data.get(pos));
            }
        });
        // The cover area gets the same handling as the playlist body, so both open the same place.
        viewHolder.setOnClick(FollowingCardR.FollowingId.playlist_cover_wrapper, view -> {
            int pos = getCardPosition(viewHolder, data);
            if (pos >= 0) {
                handleCommentClick(view, false, (FollowingCard) data.get(pos));
            }
        });
        return viewHolder;
    }


    @Override
    protected long getCardId2(Object object) {
        // The object must be a PlaylistCard; any other type fails the cast.
        return getPlaylistId((PlaylistCard) object);
    }

    protected long getPlaylistId(PlaylistCard object) {
        return object.id;
    }


    @Override
    protected void bindActions(View view, boolean isFakeClicked, @NonNull FollowingCard item) {
        // When cardInfo or its originalCard is null the tap opens nothing.
        if (item.cardInfo != null && ((RepostFollowingCard) item.cardInfo).originalCard != null) {
            CardRouter.openPlaylist(this.context, ((PlaylistCard) ((RepostFollowingCard) item.cardInfo).originalCard).id, isFakeClicked);
        }
    }

    @Override
    protected void trackBizClick(View view, boolean isFakeClicked, @NonNull FollowingCard item) {
        super.trackBizClick(view, isFakeClicked, item);
    }

    protected String getPlaylistCardKey(@NonNull RepostFollowingCard<PlaylistCard> object) {
        // The parent's jump URL is returned unchanged.
        return super.getJumpUrl(object);
    }


    @Override
    protected String getJumpUrl(@NonNull Object object) {
        // The argument is cast to RepostFollowingCard before being handed to getPlaylistCardKey.
        return getPlaylistCardKey((RepostFollowingCard) object);
    }
}
