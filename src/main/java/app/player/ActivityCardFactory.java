/*
 * Picks the binder for activity cards from a card type code. 2049 or -2049 gives a
 * CartoonActivityHolder. Every other code, including 2048 and -2048, gives an ActivityCardBinder.
 * The display mode is passed on unchanged.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;

public class ActivityCardFactory {

    public static FollowingCardBinder2<ActivityCard> create(FollowingCardFragment fragment, int displayMode, int type) {
        // card type codes; the sign is ignored
        switch (type) {
            case 2049:
            case -2049:
                return new CartoonActivityHolder(fragment, displayMode);
            case 2048:
            case -2048:
                return new ActivityCardBinder(fragment, displayMode);
            default:
                return new ActivityCardBinder(fragment, displayMode);
        }
    }
}
