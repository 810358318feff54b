/*
 * Supplies the base loader's network request for a topic. Topic id and name come from the store's
 * parameters, defaulting to 0 and an empty string, and are sent with the route flag and the card
 * type. The reference dynamic id is sent only when the card and its description are present,
 * otherwise 0. The call is deferred until subscription, and doOnNext parses the returned cards
 * before they are delivered.
 */
package app.player;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.helper.sys.HashMapSafe;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;

import rx.Observable;

public class TopicListLoader extends AbstractCardLoader {
    public TopicListLoader(int cardType, FollowingCardStore store, CardListCallback forwardCallback, CardListCallback backwardCallback) {
        super(cardType, store, forwardCallback, backwardCallback);
    }

    @Override
    protected Observable<FollowingInfo> createRequest(FollowingCard card, int cardType) {
        Observable<FollowingInfo> observable = Observable.fromCallable(() -> {
            int flag = FollowingRouteHelper.getFlag(AppHolder.getApplication());
            HashMapSafe<String, Object> params = dataSource.getParams();
            return FollowingNetApi.getTopicNextBrowserCards2(
                    params.getLong("topicId", 0),
                    params.getString("topicName", ""),
                    card != null && card.getDescription() != null ? card.getDynamicId() : 0,
                    flag,
                    String.valueOf(cardType)
            );
        }).doOnNext((info) -> {
            if (info != null) {
                CardDeserializeHelper.parseCards(info.cards);
            }
        });
        return observable;
    }
}
