/*
 * Loads pages of the user's own clip videos and deletes videos, pushing each result into the
 * contribute view. loadVideos passes a caller-given offset to the API client. The shared callback
 * then either shows the empty state or fills in user info, next offset, has-more flag and videos,
 * and on success it always ends the refresh indicator. A delete result is reported back by video
 * ID.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoPersonal;

public class ClipPersonalPresenter implements ClipContributeContract.ContributePresenter {
    private Context context;

    private ClipContributeContract.ContributeView view;

    public ClipPersonalPresenter(Context context, ClipContributeContract.ContributeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadVideos(String offSet) {
        // 20, 1 and 1 are fixed and only the offset varies; the next offset reaches the view
        // through setOffset.
        ClipVideoPlayerApiClient.getInstance().loadSelfVideoList(20, offSet, 1, 1, personalCallback);
    }

    /**
     * Created along with the presenter and shared by every loadVideos call; it reads view only
     * when a response arrives.
     */
    private ApiCallback4<ClipVideoPersonal> personalCallback = new ApiCallback4<ClipVideoPersonal>() {
        @Override
        public void onSuccess(@Nullable ClipVideoPersonal personal) {
            bindPersonal(personal);
        }

        public void bindPersonal(@Nullable ClipVideoPersonal personal) {
            // A null body counts as empty, and the user info, offset and has-more flag are left as
            // they were.
            if (personal == null) {
                view.showEmpty();
            } else {
                view.setUserInfo(personal.mUser);
                view.setOffset(personal.mNextOffSet);
                // Any positive mHasMore means more pages; zero or a negative value means this is
                // the last page.
                view.setHasMore(personal.mHasMore > 0);
                view.showVideos(personal.mVideoList);
            }
            // Runs on both branches, so the refresh indicator ends after every successful
            // response.
            view.hideRefresh();
        }

        @Override
        public void onError(Throwable t) {
            // The refresh ends before the error is shown.
            view.hideRefresh();
            view.showError();
        }
    };

    @Override
    public void deleteVideo(final long videoId) {
        ClipVideoPlayerApiClient.getInstance().deleteVideo(videoId, new ApiCallback4<String>() {
            @Override
            public void onResult(@Nullable String string) {
                // videoId is final so the callback can capture it; the view receives this ID
                // rather than anything from the response.
                view.onVideoDeleted(videoId);
            }

            @Override
            public void onError(Throwable t) {
                // A failure shows only a message resource; the view is not told which video
                // failed.
                view.onResultCode(R.string.tip_delete_fail);
            }
        });
    }
}
