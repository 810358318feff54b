/*
 * Fetches collected clips page by page and uncollects clips through the clip APIs, reporting each
 * outcome back to the CollectionView given at construction. selectPosition drives the fragment's
 * paging, removeVideo ends in onVideoRemoved or a failure toast, and openVideo starts the detail
 * screen.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bilibili.bplus.clipvideo.core.api.ClipUpHostVideoApi;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollect;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollectItem;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class ClipCollectPresenter implements ClipCollectContract.CollectionPresenter {

    private Context context;
    private ClipCollectContract.CollectionView view;

    public ClipCollectPresenter(Context context, ClipCollectContract.CollectionView view) {
        this.context = context;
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

    @Override
    public void selectPosition(final int position) {
        // Requests the given page with a page size of 20. A response body hides loading and sets
        // the footer when mPageNum is below mTotalPage: page 2 of 3 shows it, page 3 of 3 does
        // not. The list is then passed on; a null body is handled as an error.
        ClipUpHostVideoApi.getInstance().loadUpHostCollectVideos(position, 20, new ApiCallback4() {

            @Override
            public void onSuccess(@Nullable Object data) {
                handleResult((ClipVideoCollectItem) data);
            }

            public void handleResult(@Nullable ClipVideoCollectItem resp) {
                if (resp != null) {
                    view.hideLoading();
                    view.setFooterVisible(resp.mPageNum < resp.mTotalPage);
                    view.showCollections((ArrayList<ClipVideoCollect>) resp.mVideoList, resp.mPageNum, resp.mTotalPage);
                } else {
                    view.hideLoading();
                    view.showError();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Only an unknown-host failure on page 1 clears the list via onRetryRequested. Any
                // other failure goes to showError, which rolls the fragment's page back, and
                // hideLoading runs after either one.
                if (position == 1 && t instanceof UnknownHostException) {
                    view.onRetryRequested();
                } else {
                    view.showError();
                }
                view.hideLoading();
            }

            // Callbacks are dropped once context or view is null.
            @Override
            public boolean isCancel() {
                return context == null || view == null;
            }
        });
    }

    @Override
    public void openVideo(ClipVideoCollect clipVideoCollect) {
        Intent intent = ClipDetailActivity.createIntent(context);
        // Puts 11 together with the clip's video id into the detail intent.
        ClipDefaultSource.putSingleArgs(intent, 11, clipVideoCollect.mVideoId);
        context.startActivity(intent);
    }

    @Override
    public void removeVideo(final long videoId, final int pos) {
        // The video id is narrowed to int for the call, and the action string requests a cancel.
        // Success removes the clip by its long id; failure shows the uncollect-failed message.
        ClipVideoPlayerApiClient.getInstance().collectVideo((int) videoId, "cancel", new OkRetroGeneralCallback() {
            @Override
            public boolean isCancel() {
                return context == null || view == null;
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((Void) data);
            }

            public void handleSuccess(Void resp) {
                view.onVideoRemoved(pos, videoId);
            }

            @Override
            public void onError(Throwable t) {
                view.onResultCode(AppResources7.StringIds.clip_uncollect_fail);
            }
        });
    }
}
