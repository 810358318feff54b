/*
 * Contract for paging cards around a current one, with results pushed to CardListCallback and
 * release ending pending work.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public interface CardLoader {
    void loadRelated(FollowingCard card);

    void loadPrevious(long dynamicId);

    FollowingCard getCard(long dynamicId);

    void release();

    interface CardListCallback {

        void onCardsLoaded(List<FollowingCard> cards);
    }
}
