/*
 * Pairs the presenter and view for the submitted-videos screen. The presenter loads chunks by an
 * offset string and deletes videos, and the view receives the user, paging flags, lists, errors
 * and removals.
 */
package app.player;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;

import java.util.List;

public interface ClipContributeContract {

    interface ContributePresenter extends LifecycleCallback {

        //加载我的投稿视频
        void loadVideos(String offset);

        //删除我的投稿视频
        void deleteVideo(long videoId);
    }

    interface ContributeView extends ResultListener {

        //设置用户信息
        void setUserInfo(ClipUser user);

        //设置显示更多标记
        void setHasMore(boolean hasMore);

        //设置偏移量标记
        void setOffset(String offset);

        //显示投稿视频
        void showVideos(List<ClipVideo> videoList);

        //隐藏刷新视图
        void hideRefresh();

        //显示错误视图
        void showError();

        //显示空视图
        void showEmpty();

        //移除视频
        void onVideoDeleted(long videoId);
    }
}
