/*
 * Declares the main following feed's presenter marker and its view callbacks: cards by page, a hot
 * topic, hiding the loader, and the nearby count with its location.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;

import java.util.List;

public class FollowingContract {
    public interface Presenter extends PresenterBase {

    }

    public interface View2 extends FollowingView {

        void showCards(List<FollowingCard> cards, int page, boolean isLoadMore);

        void showHotTopic(HotTopic topic);

        void hideLoading();

        void showNearlyNum(NearlyNumCard data, LocationInfo3 locationInfo);
    }
}
