package app.player;

import android.app.Activity;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.RecommendPoi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.TypeNameInfo;

import java.util.List;

/**
 * The publish page's contract: the page (PublishFragment) and its presenter (PublishPresenter).
 */
public interface PublishContract {

    interface PublishView {
        Activity getActivity();

        void showProgress(int text);

        void dismissProgress();

        void showToastRes(int resId);

        void setCanPublish(boolean canPublish);

        void showLotteryButton();

        void showMallButton();

        void hideVoteLayout();

        void onLocationUpdated(double latitude, double longitude);

        void onPoiSelected(RecommendPoi poi);

        void onPublishSuccess();

        void onShareSuccess();

        PublishPresenterApi getPresenter();
    }

    interface PublishPresenterApi {
        void publishText(FollowingContent content);

        void publishImages(List<BaseMedia> medias, FollowingContent content, boolean isRepost);

        void publishVideo(VideoClipEditSession session, FollowingContent content, String emitPos);

        void setQuery(String topic);

        void handleCheckResult(CheckResult result, boolean showToast);

        void setAttentionFragment(int createType);

        void requestLocation();

        void checkContent(List<BaseMedia> images, PublishPresenter.MediaValidListener listener);

        TypeNameInfo getTypeInfo(int type);

        void onStart();

        void onStop();

        void onDestroy();
    }
}
