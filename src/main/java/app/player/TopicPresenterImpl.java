/*
 * Presenter that loads one topic by id and passes it to its view, while its lifecycle hooks do
 * nothing.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingTopic;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;

public class TopicPresenterImpl implements FollowingTopicContract.TopicPresenter {
    FollowingTopicContract.TopicView view;

    public TopicPresenterImpl(FollowingTopicContract.TopicView view) {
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

    public void loadTopic(int topicId) {
        FollowingNetApi.loadFollowTopic(topicId, new ApiCallback<FollowingTopic>() {
            @Override
            public void onSuccess(@Nullable FollowingTopic result) {
                // A null result from the callback goes straight to showTopic, so the view must
                // handle a missing topic.
                view.showTopic(result);
            }

            @Override
            public void onError(Throwable t) {
                // API errors show the server's message text, while network and other failures show
                // the view's generic error state instead.
                if (t instanceof BiliApiException) {
                    view.onResultMessage(t.getMessage().toString());
                } else {
                    view.showError();
                }
            }
        });
    }
}
