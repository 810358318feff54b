/*
 * Maps an ActivityCard's fields to the CardParser accessors: the intro comes from the vest, the
 * cover and title from the sketch, and the author from the user, with empty strings or null when
 * the sketch or user is absent.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;

public class ActivityCardUserInfoProvider implements CardParser<ActivityCard> {
    @Override
    public String getIntro(@NonNull ActivityCard cardInfo) {
        return cardInfo.vest.content;
    }

    @Override
    public String getImageUrl(@NonNull ActivityCard cardInfo) {
        return cardInfo.sketch != null ? cardInfo.sketch.cover : "";
    }

    @Override
    public String getTitle(@NonNull ActivityCard cardInfo) {
        return cardInfo.sketch != null ? cardInfo.sketch.title : "";
    }

    @Override
    public String getAuthorName(@NonNull ActivityCard cardInfo) {
        return cardInfo.user != null ? cardInfo.user.name : "";
    }

    /**
     * Returns -1 for every card; no reply count is read from the card.
     */
    @Override
    public long getReplyCount(@NonNull ActivityCard cardInfo) {
        return -1;
    }

    @Override
    public OriginalUser getOriginUser(@NonNull ActivityCard cardInfo) {
        return cardInfo.user != null ? new OriginalUser(cardInfo.user.uid,
                cardInfo.user.name, cardInfo.user.face) : null;
    }

    /**
     * Returns 0 for every card; no publish time is read from the card.
     */
    @Override
    public long getPublishTime(@NonNull ActivityCard cardInfo) {
        return 0;
    }
}
