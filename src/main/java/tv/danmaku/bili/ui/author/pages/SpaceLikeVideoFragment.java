/*
 * Shows the videos a space owner has liked, built the same way as the coin list on
 * SpaceVideoListFragment. onLoadStarted requests the current page through loadRecommendVideos2 and
 * hands the response to the inherited loadCallback. Tapping an available row opens the video and
 * sends two reports. The remove menu item sends a like request to VideoApiService; on success it
 * drops the row, records the id in tags, and returns the tags list as the activity result, which
 * reaches the caller because start opens the page for a result.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import android.support.v4.util.ArrayMap;
import app.player.ToastHelper;
import app.player.TrackablePage;
import app.player.PageTrackUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.menu.NormalMenuItem;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;
import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideo;
import tv.danmaku.bili.ui.video.api.VideoApiService;
import tv.danmaku.bili.ui.video.api.VideoRecommend;

public class SpaceLikeVideoFragment extends SpaceVideoListFragment implements TrackablePage {

    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof BiliSpaceVideo) {
                BiliSpaceVideo entity = (BiliSpaceVideo) tag;
                if (!entity.state) { // 不可用
                    ToastHelper.showShort(v.getContext(), R.string.space_video_resource_invalid);
                } else {
                    Uri.Builder builder = !TextUtils.isEmpty(entity.uri) ? Uri.parse(entity.uri).buildUpon() :
                            new Uri.Builder().scheme("bilibili").authority("video").appendPath(entity.param);
                    Uri uri = builder
                            .appendQueryParameter("jumpFrom", String.valueOf(65))
                            .appendQueryParameter("from_spmid", "main.space-like-video.0.0")
                            .build();
                    BiliRouter.openUri(v.getContext(), uri, false);
                    // Sends two reports: a testable event carrying the id formatted by formatAvId,
                    // and a click report that includes the row position.
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(null, "12", "2",
                            SpaceReportHelper.IdFormatter.formatAvId(entity.param)));
                    // The position is 1-based. A null list, or an entity not found by indexOf
                    // (which returns -1), reports "0".
                    SpaceReportHelper.reportLikeVideoClick(spaceMid, entity.param,
                            videos == null ? "0" : String.valueOf(videos.indexOf(entity) + 1));
                }
            }
        }
    };

    @Override
    protected void onPrepare() {
        Activity activity = getActivity();
        if (isSelfSpace()) {
            activity.setTitle(R.string.recommend_video_title_mine);
        } else {
            activity.setTitle(R.string.recommend_video_title_guest);
        }
    }

    @Override
    protected void onLoadStarted() {
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        SpaceApi.loadRecommendVideos2(accessKey, spaceMid, page, loadCallback);
    }

    /**
     * Uses startActivityForResult with the caller's requestCode, so the removed-id list set in
     * createRemoveMenu reaches the caller.
     */
    public static void start(Activity activity, long spaceMid, boolean active, BiliSpaceArchiveVideo entity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putLong("mid", spaceMid);
        bundle.putBoolean("visibility", active);
        bundle.putParcelable("video", entity);
        Intent intent = SearchableSingleFragmentActivity.newIntent(activity, SpaceLikeVideoFragment.class, bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetryListener(likeClickListener);
    }


    @Override
    protected NormalMenuItem createRemoveMenu(final BiliSpaceVideo video, final int position) {
        return new NormalMenuItem(getResources().getString(R.string.space_video_cancel_like), new NormalMenuItem.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The map holds Object values so the integer like flag can sit next to the string
                // aid and access key.
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("aid", video.param);
                params.put("like", 1);
                params.put("access_key", BiliAccount.getInstance(getContext()).getAccessKey());
                ServiceFactory.create(VideoApiService.class).like(params).enqueue(new ApiCallback<VideoRecommend>() {
                    @Override
                    public void onSuccess(@Nullable VideoRecommend result) {
                        // A position no longer inside the list is ignored silently, with no
                        // removal, no result and no toast.
                        if (position >= 0 && videos.size() > position) {
                            videos.remove(position);
                            adapter.notifyItemRemoved(position);
                            // tags grows with each success, so the result intent always holds
                            // every id removed so far.
                            tags.add(video.param);
                            if (getActivity() != null) {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("KEY_RECOMMENDS_TO_REMOVE", tags);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            }
                            ToastHelper.showShort(getContext(), R.string.operation_success);
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        // The callback reports itself cancelled once the fragment is detached or
                        // activityDie() returns true.
                        return isDetached() || activityDie();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // API errors show the server's message; other failures show the
                        // cancel-like-failed string.
                        if (t instanceof BiliApiException) {
                            ToastHelper.showShort(getContext(), t.getMessage());
                        } else {
                            ToastHelper.showShort(getContext(), R.string.cancel_like_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getPageName() {
        return "main.space-like-video.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        // up_mid is the space mid as a string, the same parameter the coin page sends.
        Bundle bundle = new Bundle();
        bundle.putString("up_mid", String.valueOf(spaceMid));
        return bundle;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
