/*
 * Reads the display values a card shows (reply count, publish time, author, image, title, intro)
 * from card data of type C.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;

/**
 * Each method takes a non-null card; RepostCardDelegate calls these on the original card inside a
 * repost.
 */
public interface CardParser<C> {

    long getReplyCount(@NonNull C cardInfo);

    long getPublishTime(@NonNull C cardInfo);

    OriginalUser getOriginUser(@NonNull C cardInfo);

    String getAuthorName(@NonNull C cardInfo);

    String getImageUrl(@NonNull C cardInfo);

    String getTitle(@NonNull C cardInfo);

    String getIntro(@NonNull C cardInfo);
}
