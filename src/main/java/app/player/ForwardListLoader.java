/*
 * Supplies the network request the base loader falls back to once its store runs out. It asks
 * getHomeNextBrowserCards2 for cards following the given card's dynamic id, sending the signed-in
 * account's mid, a route flag, play parameters built from that flag and the card type as a string.
 * fromCallable defers the call until subscription, so it runs on the io scheduler the base class
 * uses, and doOnNext parses the returned cards before delivery.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.lib.account.BiliAccount;

import rx.Observable;

public class ForwardListLoader extends AbstractCardLoader {
    public ForwardListLoader(int cardType, FollowingCardStore store, CardListCallback forwardCallback, CardListCallback backwardCallback) {
        super(cardType, store, forwardCallback, backwardCallback);
    }

    @Override
    protected Observable<FollowingInfo> createRequest(FollowingCard card, int cardType) {
        Observable<FollowingInfo> observable = Observable.fromCallable(() -> {
            long mid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
            int flag = FollowingRouteHelper.getFlag(BiliContext.getApplication());
            return FollowingNetApi.getHomeNextBrowserCards2(mid, card.getDynamicId(), flag, PlayParamsHelper.buildPlayParams(flag), String.valueOf(cardType));
        }).doOnNext((info) -> {
            if (info != null) {
                CardDeserializeHelper.parseCards(info.cards);
            }
        });
        return observable;
    }
}
