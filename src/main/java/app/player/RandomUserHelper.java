package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;

/**
 * Fetches another batch of recommended users (the following API's changed recommendation list)
 * off the main thread; on the main thread the callback gets them as user cards (type -11000, as
 * the feed makes them) and the footer that asked is redrawn with payload 11, so its button works
 * again, whether or not the batch came.
 */
public class RandomUserHelper {
    private final RandomRecommendCallback callback;
    private final FollowTraceHelper traceHelper;

    public RandomUserHelper(RandomRecommendCallback callback, FollowTraceHelper traceHelper) {
        this.callback = callback;
        this.traceHelper = traceHelper;
    }

    public void requestRandomUser(FollowingCard refreshRoot) {
        Task.callInBackground(FollowingNetApi::getChangeRecommendedList).continueWith(task -> {
            FollowingInfo info = task.getResult();
            if (info != null && info.rcmdCards != null && !info.rcmdCards.isEmpty() && info.rcmdCards.get(0).users != null) {
                List<FollowingCard> userCards = new ArrayList<>();
                for (RcmdCardsBean.UsersBean user : info.rcmdCards.get(0).users) {
                    userCards.add(new FollowingCard(-11000, user));
                }
                callback.onRecommendLoaded(refreshRoot, userCards);
            }
            traceHelper.notifyItem(refreshRoot, 11);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public interface RandomRecommendCallback {
        void onRecommendLoaded(FollowingCard<Object> refreshRoot, List<FollowingCard> userCards);
    }
}
