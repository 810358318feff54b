/*
 * Fills a card's description trace title, preferring the item description of a PaintingCard or
 * VideoClipCard and otherwise using the card's own getTraceTitle. Cards without a description are
 * left untouched.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;

public class TraceTitleUtil {
    public static void fillTraceTitle(FollowingCard card) {
        if (card.description != null) {
            card.description.traceTitle = resolveTraceTitle(card);
        }
    }

    /**
     * A matching card type whose item is null falls through to getTraceTitle.
     */
    private static String resolveTraceTitle(FollowingCard card) {
        if (card.cardInfo != null) {
            if (card.cardInfo instanceof PaintingCard && ((PaintingCard) card.cardInfo).item != null) {
                return ((PaintingCard) card.cardInfo).item.description;
            }
            if (card.cardInfo instanceof VideoClipCard && ((VideoClipCard) card.cardInfo).item != null) {
                return ((VideoClipCard) card.cardInfo).item.description;
            }
        }
        return card.getTraceTitle();
    }
}
