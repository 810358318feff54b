/*
 * Card action callbacks, plus opening a card's detail page by id, optionally with a flag.
 */
package app.player;

import android.content.Context;

public interface CardActionNavigator extends FollowingCardActionListener {
    void openDetail(Context context, long cardId);
    void openDetailWithFlag(Context context, long cardId, boolean canShowComments);
}
