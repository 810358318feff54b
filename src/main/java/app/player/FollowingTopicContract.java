/*
 * Contracts for a topic screen whose view shows a loaded topic, an error state, or result
 * messages.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingTopic;

public class FollowingTopicContract {
    public interface TopicView extends ResultListener {
        void showTopic(FollowingTopic topic);

        void showError();
    }

    public interface TopicPresenter extends LifecycleCallback {

    }
}
