/*
 * Picks a loader implementation from a module type code: 0, 6, 29 and 4 give ForwardListLoader,
 * BackwardListLoader, GuestListLoader and TopicListLoader, and any other code gets NoOpCardLoader,
 * which pages only through the local store. Both callbacks are passed through unchanged and in the
 * same order.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;

public class CardLoaderFactory {
    public static CardLoader create(int moduleType, String uid, int cardType, FollowingCardStore cardStore, CardLoader.CardListCallback forwardCallback, CardLoader.CardListCallback backwardCallback) {
        CardLoader loader;
        switch (moduleType) {
            case 0:
                loader = new ForwardListLoader(cardType, cardStore, forwardCallback, backwardCallback);
                break;
            case 6:
                loader = new BackwardListLoader(cardType, cardStore, forwardCallback, backwardCallback);
                break;
            case 29:
                loader = new GuestListLoader(cardType, cardStore, forwardCallback, backwardCallback);
                break;
            case 4:
                loader = new TopicListLoader(cardType, cardStore, forwardCallback, backwardCallback);
                break;
            default:
                loader = new NoOpCardLoader(cardType, cardStore, forwardCallback, backwardCallback);
        }
        return loader;
    }
}
