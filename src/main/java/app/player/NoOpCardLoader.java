/*
 * Loader with no remote source: createRequest returns null, so loadRelated just clears its loading
 * flag once the store runs out, while paging through the local store still works.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;

import rx.Observable;

public class NoOpCardLoader extends AbstractCardLoader {
    public NoOpCardLoader(int cardType, FollowingCardStore store, CardListCallback forwardCallback, CardListCallback backwardCallback) {
        super(cardType, store, forwardCallback, backwardCallback);
    }

    @Override
    protected Observable<FollowingInfo> createRequest(FollowingCard card, int cardType) {
        return null;
    }
}
