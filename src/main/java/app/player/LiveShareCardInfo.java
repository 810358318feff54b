/*
 * Supplies the base card delegate with the fields of a shared live room: cover image, title,
 * author name and the original author built from uid, name and face. Intro, reply count and
 * publish time have no source here and return fixed values. getStatusTag gives the live-status tag
 * read by the adapter, treating missing info as not live.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LiveShareCard;

public class LiveShareCardInfo implements CardParser<LiveShareCard> {

    @Override
    public String getIntro(@NonNull LiveShareCard info) {
        return "";
    }

    @Override
    public String getImageUrl(@NonNull LiveShareCard info) {
        return info.cover;
    }

    @Override
    public String getTitle(@NonNull LiveShareCard info) {
        return info.title;
    }

    @Override
    public String getAuthorName(@NonNull LiveShareCard info) {
        return info.uname;
    }

    @Override
    public long getReplyCount(@NonNull LiveShareCard info) {
        // -1 is returned as there is no reply count for this card type.
        return -1;
    }

    @Override
    public OriginalUser getOriginUser(@NonNull LiveShareCard info) {
        return new OriginalUser(info.uid, info.uname, info.face);
    }

    String getStatusTag(LiveShareCard info) {
        // Missing info counts as not live.
        return info != null ? info.isLiving() ? "live_on" : "liveoff" : "liveoff";
    }

    @Override
    public long getPublishTime(@NonNull LiveShareCard info) {
        return 0;
    }
}
