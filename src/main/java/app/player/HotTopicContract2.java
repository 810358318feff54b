/*
 * Contracts for a hot-topic list: the view takes the loaded topics and exposes isAlive, which the
 * presenter's cancel check reads.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;

import java.util.ArrayList;

public class HotTopicContract2 {
    public interface HotTopicView {
        void onTopicsLoaded(ArrayList<TopicInfo> topics);

        boolean isAlive();
    }

    public interface HotTopicPresenter extends LifecycleCallback {
    }
}
