/*
 * Adapts MusicCard fields to the CardParser contract. Each Object-taking override casts to
 * MusicCard and forwards to a typed getter, which reads the field directly. Passing any other card
 * type throws ClassCastException at the cast.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;

public class MusicCardInfoProvider implements CardParser {

    /**
     * Typed getters like this one return the bean field as stored, so a null field comes back as
     * null.
     */
    public String getIntro(@NonNull MusicCard cardInfo) {
        return cardInfo.intro;
    }

    @Override
    public long getPublishTime(@NonNull Object cardInfo) {
        // The publish time comes from getDefaultId, which returns 0 for every card.
        return getDefaultId((MusicCard) cardInfo);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object cardInfo) {
        return getOriginalUser((MusicCard) cardInfo);
    }

    @Override
    public long getReplyCount(@NonNull Object cardInfo) {
        return getReplyCount((MusicCard) cardInfo);
    }

    @Override
    public String getAuthorName(@NonNull Object cardInfo) {
        return getUpper((MusicCard) cardInfo);
    }

    @Override
    public String getTitle(@NonNull Object cardInfo) {
        return getTitle((MusicCard) cardInfo);
    }

    @Override
    public String getImageUrl(@NonNull Object cardInfo) {
        return getCover((MusicCard) cardInfo);
    }

    @Override
    public String getIntro(@NonNull Object cardInfo) {
        return getIntro((MusicCard) cardInfo);
    }

    public String getCover(@NonNull MusicCard cardInfo) {
        return cardInfo.cover;
    }

    public String getTitle(@NonNull MusicCard cardInfo) {
        return cardInfo.title;
    }

    public String getUpper(@NonNull MusicCard cardInfo) {
        return cardInfo.upper;
    }

    public long getReplyCount(@NonNull MusicCard cardInfo) {
        return cardInfo.replyCnt;
    }

    public OriginalUser getOriginalUser(@NonNull MusicCard cardInfo) {
        // Builds a new OriginalUser from the uploader id, name and avatar on each call.
        return new OriginalUser(cardInfo.upId, cardInfo.upper, cardInfo.upperAvatar);
    }

    public long getDefaultId(@NonNull MusicCard cardInfo) {
        return 0;
    }
}
