/*
 * Presenter that fetches the hot-topic list on each loadHotTopics call and hands the result to its
 * view. Empty responses, missing responses and failures all reach the view the same way, as null.
 * The lifecycle hooks do nothing.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;

public class HotTopicPresenterImpl implements HotTopicContract2.HotTopicPresenter {
    private HotTopicContract2.HotTopicView view;

    public HotTopicPresenterImpl(HotTopicContract2.HotTopicView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    public void loadHotTopics() {
        FollowingNetApi.loadHotTopic(new ApiCallback<HotTopic>() {
            @Override
            public void onSuccess(@Nullable HotTopic result) {
                // A null body, a null list and an empty list all collapse to null here, the same
                // value the error path sends.
                if (result == null || result.list == null || result.list.isEmpty()) {
                    view.onTopicsLoaded(null);
                } else {
                    view.onTopicsLoaded(result.list);
                }
            }

            @Override
            public void onError(Throwable t) {
                view.onTopicsLoaded(null);
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isAlive();
            }
        });
    }
}
