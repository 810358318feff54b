/*
 * View contract for a card list screen. On top of the card view callbacks, it receives loaded
 * cards with their folded groups, loading and notification state, and a request to clear its load
 * state.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;

import java.util.List;

public interface FollowingListView extends FollowingView{
    void onCardsLoaded(List<FollowingCard> cards);

    void setLoading(boolean loading);

    /**
     * 处理Notification
     */
    boolean handleNotification(NotificationInfo info);

    /**
     * 处理加载结果
     */
    boolean handleLoadResult(List<FollowingCard> cards,
                             LongSparseArray2<List<FollowingCard>> foldedGroups,
                             boolean append);

    /**
     * Like handleLoadResult, but with a page start position and an updateState flag.
     */
    boolean handleLoadResultAt(List<FollowingCard> cards,
                             LongSparseArray2<List<FollowingCard>> foldedGroups,
                             boolean append, int pageStart, boolean updateState);

    void clearLoadState();
}
