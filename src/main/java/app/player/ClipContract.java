/*
 * Groups the contract of a paged video screen. The presenter loads by uid and offset and opens a
 * detail view with previously played items; the view receives items, the has-more flag, errors and
 * load completion.
 */
package app.player;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMain;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;

import java.util.ArrayList;

public class ClipContract {

    interface AttentionView extends BaseView {

        void setMainItem(ClipVideoMainItem bean);

        void setHasMore(boolean hasMore);

        void onDataLoaded(ArrayList<ClipVideoMain> videoList, String nextOffset);

        void onLoadError();

        void onLoadFinished();
    }

    interface AttentionPresenter extends LifecycleCallback {
        void loadVideos(long uid, String offset);

        void openDetail(ClipVideoItem video, int currentPlayed, String currentPlayedOffset, boolean currentHasMore, ArrayList<ClipVideoItem> prePlayed);
    }


}
