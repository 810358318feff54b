package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;

/**
 * Maps activity card fields for the shared card UI.
 */
public class ActivityCardUserInfoProvider implements CardInfoProvider<ActivityCard> {
    @Override
    public String getContent(@NonNull ActivityCard cardInfo) {
        return cardInfo.vest.content;
    }

    @Override
    public String getCover(@NonNull ActivityCard cardInfo) {
        return cardInfo.sketch != null ? cardInfo.sketch.cover : "";
    }

    @Override
    public String getTitle(@NonNull ActivityCard cardInfo) {
        return cardInfo.sketch.title;
    }

    @Override
    public String getUserName(@NonNull ActivityCard cardInfo) {
        // With no user, the name is empty and the original user is null.
        return cardInfo.user != null ? cardInfo.user.name : "";
    }

    @Override
    public long getFallbackUserId(@NonNull ActivityCard cardInfo) {
        // Constant -1 here and constant 0 from getZeroUserId; neither reads the card.
        return -1;
    }

    @Override
    public OriginalUser getOriginalUser(@NonNull ActivityCard cardInfo) {
        return cardInfo.user != null ? new OriginalUser(cardInfo.user.uid,
                cardInfo.user.name, cardInfo.user.face) : null;
    }

    @Override
    public long getZeroUserId(@NonNull ActivityCard cardInfo) {
        return 0;
    }
}
