/*
 * Pairs a lifecycle-aware presenter with a view that receives loaded following cards, plus a flag
 * that marks a refresh load.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class DealFollowingContract {
    public interface Presenter extends LifecycleCallback {
    }

    public interface View2 extends FollowingView {
        void showCards(boolean refresh, List<FollowingCard> cards);
    }
}
