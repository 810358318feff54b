/*
 * Supplies the base loader's network request without reading the signed-in account. The mid sent
 * to getNoLoginNextBrowserCards2 comes from the store's "fakeUid" parameter and defaults to 0. The
 * route flag is used only to build play parameters and is not sent on its own. The call is
 * deferred until subscription, and doOnNext parses the returned cards before they are delivered.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;

import rx.Observable;

public class GuestListLoader extends AbstractCardLoader {
    public GuestListLoader(int cardType, FollowingCardStore store, CardListCallback forwardCallback, CardListCallback backwardCallback) {
        super(cardType, store, forwardCallback, backwardCallback);
    }

    @Override
    protected Observable<FollowingInfo> createRequest(FollowingCard card, int cardType) {
        Observable<FollowingInfo> observable = Observable.fromCallable(() -> {
            long mid = dataSource.getParams().getLong("fakeUid", 0);
            int flag = FollowingRouteHelper.getFlag(BiliContext.getApplication());
            return FollowingNetApi.getNoLoginNextBrowserCards2(mid, String.valueOf(cardType), PlayParamsHelper.buildPlayParams(flag), card.getDynamicId());
        }).doOnNext((info) -> {
            if (info != null) {
                CardDeserializeHelper.parseCards(info.cards);
            }
        });
        return observable;
    }
}
