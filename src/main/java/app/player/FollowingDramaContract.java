/*
 * Declares the followed-drama tab's contract; the view takes a drama result, and null means
 * nothing to show.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingDramaResponse;

public class FollowingDramaContract {

    public interface View2 extends FollowingListView {
        void showDrama(FollowingDramaResponse.FollowingDramaResult result);
    }

    interface Presenter extends CardActionNavigator {

    }
}
