/*
 * Supplies the network request the base loader falls back to once its store runs out. It asks
 * getHotNextBrowserCards2 for cards following the given card's dynamic id, sending the signed-in
 * account's mid, the card type as a string, a route flag and play parameters built from that flag.
 * fromCallable defers the call until subscription, so it runs on the io scheduler the base class
 * subscribes on, and doOnNext parses the returned cards there before they reach the callback.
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

public class BackwardListLoader extends AbstractCardLoader {
    public BackwardListLoader(int cardType, FollowingCardStore store, CardListCallback forwardCallback, CardListCallback backwardCallback) {
        super(cardType, store, forwardCallback, backwardCallback);
    }

    @Override
    protected Observable<FollowingInfo> createRequest(FollowingCard card, int cardType) {
        Observable<FollowingInfo> observable = Observable.fromCallable(() -> {
            long mid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
            int flag = FollowingRouteHelper.getFlag(BiliContext.getApplication());
            return FollowingNetApi.getHotNextBrowserCards2(mid, String.valueOf(cardType), flag, PlayParamsHelper.buildPlayParams(flag), card.getDynamicId());
        }).doOnNext((info) -> {
            if (info != null) {
                CardDeserializeHelper.parseCards(info.cards);
            }
        });
        return observable;
    }
}
