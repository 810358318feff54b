/*
 * Reads column card fields for display and substitutes defaults where the data is missing. An
 * empty string is used when there is no image list, the image list is empty, or there is no
 * author. A reply count of 0 is used when stats are missing, and null is returned for the user
 * when there is no author. Each CardParser method simply forwards to its matching read method.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ColumnCard;

public class ColumnCardParser implements CardParser<ColumnCard> {
    public String readIntro(@NonNull ColumnCard card) {
        return card.dynamicIntro;
    }

    public String readFirstImage(@NonNull ColumnCard card) {
        // Only the first image URL is used. For example, a list of three URLs yields the first
        // one.
        return (card.imageUrls != null && !card.imageUrls.isEmpty())
                ? card.imageUrls.get(0)
                : "";
    }

    public String readTitle(@NonNull ColumnCard card) {
        return card.title;
    }

    public String readAuthorName(@NonNull ColumnCard card) {
        return (card.author == null) ? "" : card.author.name;
    }

    public long readReplyCount(@NonNull ColumnCard card) {
        return (card.stats == null) ? 0 : card.stats.reply;
    }


    public OriginalUser readAuthor(@NonNull ColumnCard card) {
        // Builds a new OriginalUser from the author's mid, name and face on every call, so
        // repeated calls never return the same instance.
        return (card.author == null)
                ? null
                : new OriginalUser(card.author.mid, card.author.name, card.author.face);
    }

    public long readPublishTime(@NonNull ColumnCard card) {
        // Returned as stored, without any conversion.
        return card.publishTime;
    }

    @Override
    public long getPublishTime(@NonNull ColumnCard cardInfo) {
        return readPublishTime(cardInfo);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull ColumnCard cardInfo) {
        return readAuthor(cardInfo);
    }

    @Override
    public long getReplyCount(@NonNull ColumnCard cardInfo) {
        return readReplyCount(cardInfo);
    }

    @Override
    public String getAuthorName(@NonNull ColumnCard cardInfo) {
        return readAuthorName(cardInfo);
    }

    @Override
    public String getTitle(@NonNull ColumnCard cardInfo) {
        return readTitle(cardInfo);
    }

    @Override
    public String getImageUrl(@NonNull ColumnCard cardInfo) {
        return readFirstImage(cardInfo);
    }

    @Override
    public String getIntro(@NonNull ColumnCard cardInfo) {
        return readIntro(cardInfo);
    }
}
