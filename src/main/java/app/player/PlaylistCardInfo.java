/*
 * Maps a playlist card onto the CardParser fields: its title serves as both title and intro, its
 * cover as the image, and its upper as the author. Reply count is always -1 and publish time
 * always 0, since neither is read from the card.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PlaylistCard;

/**
 * Adapts a PlaylistCard to CardParser. Each method casts its argument to PlaylistCard.
 */
public class PlaylistCardInfo implements CardParser {

    @Override
    public long getPublishTime(@NonNull Object card) {
        return getPlaylistUploadTime((PlaylistCard) card);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object card) {
        return getUpperUser((PlaylistCard) card);
    }

    @Override
    public long getReplyCount(@NonNull Object card) {
        return getReplyCountDefault((PlaylistCard) card);
    }

    @Override
    public String getAuthorName(@NonNull Object card) {
        return getUpperName((PlaylistCard) card);
    }

    @Override
    public String getTitle(@NonNull Object card) {
        return getHeadline((PlaylistCard) card);
    }


    @Override
    public String getImageUrl(@NonNull Object card) {
        return getPlaylistCover((PlaylistCard) card);
    }

    @Override
    public String getIntro(@NonNull Object card) {
        return getPlaylistTitle((PlaylistCard) card);
    }

    public String getPlaylistTitle(@NonNull PlaylistCard card) {
        return card.title;
    }

    public String getPlaylistCover(@NonNull PlaylistCard card) {
        return card.cover;
    }

    public String getHeadline(@NonNull PlaylistCard card) {
        return card.title;
    }


    public String getUpperName(@NonNull PlaylistCard card) {
        // An absent upper yields an empty name.
        return card.upper != null ? card.upper.name : "";
    }

    public long getReplyCountDefault(@NonNull PlaylistCard card) {
        return -1;
    }

    /**
     * Always returns an OriginalUser; without an upper it carries uid -1 and an empty name and
     * avatar.
     */
    public OriginalUser getUpperUser(@NonNull PlaylistCard card) {
        long uid = card.upper != null ? card.upper.mid : -1;
        String name = card.upper != null ? card.upper.name : "";
        String avatar = card.upper != null ? card.upper.face : "";
        return new OriginalUser(uid, name, avatar);
    }


    public long getPlaylistUploadTime(@NonNull PlaylistCard card) {
        return 0;
    }

}
