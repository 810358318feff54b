/*
 * Loads one page of a user's other clip videos through the shared ClipUpHostVideoApi instance and
 * reports the result to the attention view, and opens the clip detail screen with a prepared
 * window of items. The view always gets onLoadFinished before either the data or the error, so its
 * loading state clears first. The lifecycle callbacks do nothing.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bilibili.bplus.clipvideo.core.api.ClipUpHostVideoApi;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMain;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;

import java.util.ArrayList;

public class ClipZoomPresenter implements ClipContract.AttentionPresenter {
    private Context context;
    private ClipContract.AttentionView view;

    public ClipZoomPresenter(Context context, ClipContract.AttentionView view) {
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
    public void loadVideos(long mid, String offset) {
        // The offset string chooses the page to load; the view stores the response's next offset
        // and passes it back here for the following page.
        ClipUpHostVideoApi.getInstance().loadUpHostOtherVideos(mid, offset, 1, 1,
                new ApiCallback4<ClipVideoMainItem>() {

                    @Override
                    public void onResult(@Nullable ClipVideoMainItem mainItem) {
                        if (mainItem != null) {
                            // The order matters: hasMore and the main item are stored before
                            // onDataLoaded, because the fragment's onDataLoaded reads hasMore to
                            // decide on the footer.
                            view.onLoadFinished();
                            view.setHasMore(mainItem.mHasMore);
                            view.setMainItem(mainItem);

                            // The cast requires the response list to be an ArrayList at runtime;
                            // any other List type throws ClassCastException.
                            view.onDataLoaded((ArrayList<ClipVideoMain>) mainItem.mVideoList,
                                    mainItem.mNextOffset);
                        } else {
                            // A null result is treated the same as a failed request.
                            view.onLoadFinished();
                            view.onLoadError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.onLoadFinished();
                        view.onLoadError();
                    }
                });
    }

    @Override
    public void openDetail(ClipVideoItem video, int position, String offset, boolean hasMore, ArrayList<ClipVideoItem> subList) {
        Intent intent = ClipDetailActivity.createIntent(context);
        ClipMainSource.putMainArgs(intent, subList, position, offset, hasMore, video.mClipUser.mUid);
        context.startActivity(intent);
    }
}
