/*
 * Maps a TextCard onto the generic CardParser fields. Each interface method casts its Object
 * argument to TextCard and delegates to a typed helper. A missing item or user is tolerated, but
 * the fallbacks differ: name, face and title give empty strings; reply count and time give 0;
 * intro and origin user give null.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;

public class TextCardInfoProvider implements CardParser {
    @Override
    public long getPublishTime(@NonNull Object object) {
        return getTimestamp(((TextCard) object));
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object object) {
        return getOriginalUser(((TextCard) object));
    }

    @Override
    public long getReplyCount(@NonNull Object object) {
        return getReplyCount(((TextCard) object));
    }

    @Override
    public String getAuthorName(@NonNull Object object) {
        return getUserName(((TextCard) object));
    }

    @Override
    public String getTitle(@NonNull Object cardInfo) {
        // Title and intro both read item.content. When the item is absent, title falls back to an
        // empty string and intro falls back to null.
        return getContentOrEmpty(((TextCard) cardInfo));
    }

    @Override
    public String getImageUrl(@NonNull Object object) {
        // The image URL returned is the user's face, not a content image.
        return getUserFace(((TextCard) object));
    }

    @Override
    public String getIntro(@NonNull Object object) {
        return getItemContent(((TextCard) object));
    }

    public String getItemContent(@NonNull TextCard card) {
        return card.item != null ? card.item.content : null;
    }


    public String getUserFace(@NonNull TextCard card) {
        return card.user != null ? card.user.face : "";
    }


    public String getContentOrEmpty(@NonNull TextCard card) {
        return card.item != null ? card.item.content : "";
    }


    public String getUserName(@NonNull TextCard card) {
        return card.user != null ? card.user.name : "";
    }


    public long getReplyCount(@NonNull TextCard card) {
        return card.item != null ? card.item.reply : 0;
    }


    public OriginalUser getOriginalUser(@NonNull TextCard card) {
        // A new OriginalUser is built on each call from the uid, name and face.
        return card.user != null ? new OriginalUser(card.user.uid, card.user.name, card.user.face) : null;
    }


    public long getTimestamp(@NonNull TextCard card) {
        // This also accepts a null card, returning 0, despite the annotation.
        return card != null && card.item != null ? card.item.timeStamp : 0;
    }
}
