/*
 * Drives the followed-drama tab with an OrderedTaskRunner over slots 0, 1 and 2. Slot 0 is
 * completed 500 ms after the parent finishes loading, and slot 1 right away by loadCache. Slot 2
 * belongs to the drama request, which posts its view update as a task or completes the slot on
 * failure or cancellation.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingDramaResponse;
import com.bilibili.bplus.followingcard.helper.OrderedTaskRunner;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class VideoPresenter extends FollowingFeedPresenter<FollowingDramaContract.View2> implements FollowingDramaContract.Presenter, OrderedTaskRunner.OnAllDoneListener {

    // task ids: 0 follow list, 1 load more, 2 drama
    int[] cardTypes = new int[]{0, 1, 2};
    OrderedTaskRunner loadTracker = new OrderedTaskRunner(cardTypes, this);

    public VideoPresenter(Context context, FollowingDramaContract.View2 mView, int feedType) {
        super(context, mView, feedType);
    }


    /**
     * Only resets the runner; nothing is fetched.
     */
    public void getFeedSource() {
        loadTracker.reset();
    }

    public void loadCache() {
        // No cache is read here; slot 1 is only marked complete.
        loadTracker.complete(1, true);
    }

    @Override
    protected void setFinished() {
        super.setFinished();
        view.postDelayed(() -> {
            loadTracker.complete(0, true);
            view.clearLoadState();
        }, 500);
    }

    public void getFeedIds() {
        FollowingNetApi.loadFollowDrama(new OkRetroGeneralCallback() {

            @Override
            public void onSuccess(@Nullable Object data) {
                // The general callback delivers Object, which is cast to FollowingDramaResponse
                // before the task is posted.
                onDramaLoaded((FollowingDramaResponse) data);
            }

            public void onDramaLoaded(@Nullable FollowingDramaResponse data) {
                loadTracker.postTask(2, () -> {
                    applyDrama(data);
                });
            }

            private void applyDrama(FollowingDramaResponse data) {
                // A non-null but empty follow_list counts as nothing to show, while a null
                // follow_list still passes the result on. A result with follow_list [] gives null;
                // one with follow_list null gives the result.
                if (data == null || data.result == null || (data.result.follow_list != null && data.result.follow_list.isEmpty())) {
                    view.showDrama((FollowingDramaResponse.FollowingDramaResult) null);
                } else {
                    view.showDrama(data.result);
                }
            }

            @Override
            public void onError(Throwable t) {
                loadTracker.complete(2, true);
            }

            @Override
            public boolean isCancel() {
                // When this is true, the callback reports itself canceled and completes slot 2 in
                // the same step.
                boolean detached = view == null || view.isViewAttached();
                if (detached) {
                    loadTracker.complete(2, true);
                }
                return detached;
            }

        });
    }

    @Override
    public void onAllDone() {

    }
}
