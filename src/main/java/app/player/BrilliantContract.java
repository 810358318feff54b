/*
 * Declares what the highlights feed view and presenter must provide. The view receives a highlight
 * entity with its user profiles, live content, an optional topic notice, or an empty state.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.BrilliantLookEntity;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;

import java.util.List;

public class BrilliantContract {

    public interface View2 extends FollowingListView {

        void showBrilliant(BrilliantLookEntity data, List<UserProfile> result);

        void showLive(LiveContent content);

        /**
         * data may be null; FollowingNotifyPresenter passes the topic response through as
         * received.
         */
        void showTopicNotify(@Nullable TopicNotifyEntity data);

        void showEmpty();
    }

    interface Presenter extends CardActionNavigator {

    }
}
