/*
 * Shows the videos a space owner has paid coins to, on top of SpaceVideoListFragment.
 * onLoadStarted fetches the inherited page for spaceMid with the account access key and hands the
 * response to the inherited loadCallback. Tapping an available row opens the video through
 * BiliRouter and sends three click reports. The remove menu item calls cancelCoinList2; on success
 * it drops the row, adds the video id to the inherited tags list, and sets that list as the
 * activity result. TrackablePage supplies the page name and an up_mid parameter for page tracking.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.ToastHelper;
import app.player.TrackablePage;
import app.player.PageTrackUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.ui.menu.NormalMenuItem;
import com.bilibili.okretro.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideo;

public class SpaceCoinVideoFragment extends SpaceVideoListFragment implements TrackablePage {

    /**
     * Rows carry their BiliSpaceVideo as the view tag; taps on views with any other tag do
     * nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof BiliSpaceVideo) {
                BiliSpaceVideo entity = (BiliSpaceVideo) tag;
                if (!entity.state) { // 不可用
                    ToastHelper.showShort(v.getContext(), R.string.space_video_resource_invalid);
                } else {
                    SpaceStatsReporter.reportOwnerStatus(v.getContext(), spaceMid, "space_coinpage_coin_click");
                    Uri.Builder builder = !TextUtils.isEmpty(entity.uri) ? Uri.parse(entity.uri).buildUpon() :
                            new Uri.Builder().scheme("bilibili").authority("video").appendPath(entity.param);
                    Uri uri = builder
                            .appendQueryParameter("jumpFrom", String.valueOf(62))
                            .appendQueryParameter("from_spmid", "main.space-coin-video.0.0")
                            .build();
                    BiliRouter.openUri(v.getContext(), uri, false);
                    InfoEyesManager.reportDeprecatedStatic("zone_homepage_coin_click", new String[]{"a1", String.valueOf(2)});
                    // The reported position is 1-based. indexOf returns -1 for an entity not in
                    // the list, so that case reports "0", the same value sent when videos is null.
                    SpaceReportHelper.reportCoinVideoClick(spaceMid, entity.param,
                            videos == null ? "0" : String.valueOf(videos.indexOf(entity) + 1));
                }

            }
        }
    };

    @Override
    protected void onPrepare() {
        Activity activity = getActivity();
        // The title depends only on whether the viewer owns this space.
        if (isSelfSpace()) {
            activity.setTitle(R.string.coin_video_title_mine);
        } else {
            activity.setTitle(R.string.coin_video_title_guest);
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        // The show event is sent only when the page becomes visible, not when it is hidden.
        if (isUserVisible) {
            SpaceStatsReporter.reportOwnerStatus(getActivity(), spaceMid, "space_coinpage_show");
        }
    }

    @Override
    protected NormalMenuItem createRemoveMenu(final BiliSpaceVideo video, final int position) {
        return new NormalMenuItem(getResources().getString(R.string.space_video_remove), new NormalMenuItem.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("aid", video.param);
                params.put("access_key", BiliAccount.getInstance(getContext()).getAccessKey());
                SpaceApi.cancelCoinList2(params, new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                        // The list may have changed between opening the menu and the response
                        // arriving. A position outside the list is ignored: nothing is removed, no
                        // result is set and no toast is shown.
                        if (position >= 0 && videos.size() > position) {
                            videos.remove(position);
                            adapter.notifyItemRemoved(position);
                            // tags accumulates across removals, so each success replaces the
                            // activity result with every id removed so far on this page.
                            tags.add(video.param);
                            if (getActivity() != null) {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("KEY_COINS_VIDEO_TO_REMOVE", tags);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            }
                            ToastHelper.showShort(getContext(), R.string.operation_success);
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        // Reports the request as cancelled once the fragment is detached or
                        // activityDie() returns true.
                        return isDetached() || activityDie();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // API errors show the server's message; any other failure shows the
                        // generic remove-failed string.
                        if (t instanceof BiliApiException) {
                            ToastHelper.showShort(getContext(), t.getMessage());
                        } else {
                            ToastHelper.showShort(getContext(), R.string.video_remove_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onLoadStarted() {
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        // page is the paging counter kept by the base list fragment.
        SpaceApi.loadPayCoinsVideos2(accessKey, spaceMid, page, loadCallback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetryListener(itemClickListener);
    }

    @Override
    public String getPageName() {
        return "main.space-coin-video.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("up_mid", String.valueOf(spaceMid));
        return bundle;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
