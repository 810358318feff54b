/*
 * Shows an anchor's profile page: an HTML description with tappable links, a tag cloud, a
 * horizontal honor wall and a horizontal row of last-season battle ranks. Intents come from two
 * factories: one carries tags and description directly, the other a room id and a flag that makes
 * the page fetch them through getRoomBasicInfo. onCreate reads the extras, finds views, binds
 * whatever text is present, then starts the room, honor and rank requests, each writing into the
 * views when it returns. Pull-to-refresh reloads only the honor wall.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3;


import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.HonorWallAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.LiveHybridUriDispatcher;
import app.player.LiveLog;
import app.player.RankAdapter3;
import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleHistoryRank;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomBasicInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpHonorWallInfo;
import com.bilibili.norraria.videoliveplayer.ui.widget.FlowTagView;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class LiveAnchorDescActivity extends BaseToolbarActivity{

    SwipeRefreshLayout refreshLayout;
    TextView titleView;
    TextView honorView;
    FlowTagView tagView;
    RecyclerView horizonList;
    RecyclerView lastSeasonRankList;
    LinearLayout lastSeasonRankLayout;
    HonorWallAdapter honorAdapter;
    /**
     * When this is null, loadBattleRank hides the rank section instead of filling it.
     */
    @Nullable RankAdapter3 rankAdapter;
    TintTextView descView;

    private long userMid;
    private List<String> tags;
    private String descText;
    /**
     * True only for intents from the room-id factory; the other factory never sets it, so the
     * default false applies.
     */
    private boolean shouldRequestData;

    /**
     * The page shows these tags and this description as given and makes no room request; mid still
     * keys the honor and rank requests.
     */
    public static Intent newIntent(Context context, long mid, ArrayList<String> tags, String description) {
        Intent intent = new Intent(context, LiveAnchorDescActivity.class);
        intent.putExtra("live:mid", mid);
        intent.putStringArrayListExtra("live:tags", tags);
        intent.putExtra("live:desc", description);
        return intent;
    }

    /**
     * roomId is read only inside requestAnchorInfo, and only when shouldRequest is true.
     */
    public static Intent newIntent(Context context, long mid, int roomId, boolean shouldRequest) {
        Intent intent = new Intent(context, LiveAnchorDescActivity.class);
        intent.putExtra("live:mid", mid);
        intent.putExtra("live:roomid", roomId);
        intent.putExtra("live:request", shouldRequest);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveLog.logDebug("LiveAnchorDescActivity",()->{
            return "onCreate(), bundle is null:" + (savedInstanceState==null);
        });

        // Must come before bindDesc and the requests, which read the fields it fills.
        readIntentExtras();

        setContentView(ResourceIds6.Layout2.bili_app_activity_live_anchor_desc);

        initToolbar();
        showBackButton();
        getSupportActionBar().setTitle(ResourceIds6.LiveStringIds.live_title_anchor_info);
        // Also runs initViews, so it has to precede bindDesc and every request that writes to a
        // view.
        initRankList();
        bindDesc();
        // With the room-id intent there is no description extra, so bindDesc above shows the
        // no-description text until this request rebinds.
        requestAnchorInfo();

        // Honor and rank requests run on every create, whichever intent form started the page.
        loadHonorInfo2();
        loadBattleRank();
    }

    private void readIntentExtras() {
        // Defaults to 0 when absent, and the honor and rank requests then go out with mid 0.
        userMid = getIntent().getLongExtra("live:mid", 0);
        tags = getIntent().getStringArrayListExtra("live:tags");
        descText = getIntent().getStringExtra("live:desc");
        shouldRequestData = getIntent().getBooleanExtra("live:request", false);
    }

    private void initRankList() {
        initViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizonList.setLayoutManager(layoutManager);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lastSeasonRankList.setLayoutManager(linearLayoutManager);

        // A click opens rankInfoUrl through LiveHybridUriDispatcher from this activity; an empty
        // url is only logged.
        rankAdapter = new RankAdapter3(1, rankItem ->{
            LiveLog.logInfo("LiveAnchorDescActivity", ()->{
                return "rank item clicked, url:" + rankItem.rankInfoUrl;
            });

            if (!TextUtils.isEmpty(rankItem.rankInfoUrl)) {
                LiveHybridUriDispatcher dispatcher = new LiveHybridUriDispatcher(rankItem.rankInfoUrl, 0);
                dispatcher.open(LiveAnchorDescActivity.this);
            }
            return null;
        });
        lastSeasonRankList.setAdapter(rankAdapter);
    }

    private void initViews() {
        refreshLayout = findViewById(ResourceIds6.Id.refresh_layout);
        titleView = findViewById(ResourceIds6.Id.title1);
        honorView = findViewById(ResourceIds6.Id.honor);
        tagView = findViewById(ResourceIds6.Id.tags);
        horizonList = findViewById(ResourceIds6.Id.horizon_recycler_view);
        lastSeasonRankList = findViewById(ResourceIds6.Id.rv_last_season_rank);
        lastSeasonRankLayout = findViewById(ResourceIds6.Id.ll_last_season_rank);
        descView = findViewById(ResourceIds6.Id.desc);

        refreshLayout.setColorSchemeColors(getResources().getColor(ResourceIds6.Color2.theme_color_pink));
        // Refresh reruns only the honor request, whose callbacks turn the spinner off again.
        refreshLayout.setOnRefreshListener(this::loadHonorInfo2);
    }

    /**
     * Called at create and again from requestAnchorInfo, so it handles both intent forms: a null
     * or empty description falls back to the no-description string.
     */
    private void bindDesc() {
        if (!TextUtils.isEmpty(descText)) {
            // Html.fromHtml turns the description's markup into spans, and LinkMovementMethod
            // makes its links tappable; the highlight color tints a link while it is pressed.
            descView.setText(Html.fromHtml(descText));
            descView.setMovementMethod(LinkMovementMethod.getInstance());
            descView.setHighlightColor(getResources().getColor(ResourceIds6.Color2.gray_dark_alpha26));
        } else {
            descView.setText(ResourceIds6.LiveStringIds.live_desc_none);
        }

        // Visibility is only switched on here, so an empty tag list leaves the title and tags as
        // the layout or an earlier bind left them.
        if (tags != null &&  tags.size()>0) {
            titleView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            List<String> temp = tags;
            tagView.setTags(temp);
            tagView.setClickable(false);
        }
    }

    private void requestAnchorInfo() {
        LiveLog.logDebug("LiveAnchorDescActivity",()->{
            return "requestData() start, shouldRequestData:" + shouldRequestData;
        });
        if (shouldRequestData) {
            int roomId = getIntent().getIntExtra("live:roomid", 0);
            LiveApiClient.getInstance().getRoomBasicInfo(roomId, "room", new ApiCallback<NorraRiaRoomBasicInfo>() {
                @Override
                public void onSuccess(@Nullable NorraRiaRoomBasicInfo data) {
                    LiveLog.logDebug("LiveAnchorDescActivity",()->{
                        return "requestData() -> onDataSuccess(), data is null:"+(data==null);
                    });

                    if (data != null) {
                        descText = data.mDescription;
                        List<String> tagsList = new ArrayList<String>();
                        // Tags arrive as one comma-separated string and the parts are kept
                        // untrimmed, so "a, b" yields "a" and " b"; an empty string gives no tags.
                        if(!TextUtils.isEmpty(data.mTags)) {
                            String[] array = data.mTags.split(",");
                            for (String str : array) {
                                tagsList.add(str);
                            }
                        }
                        tags = tagsList;
                        bindDesc();
                    }
                }
                @Override
                public void onError(Throwable t) {
                    LiveLog.logError("LiveAnchorDescActivity",t,()->{
                        return "requestData() -> onError()";
                    });
                }

                @Override
                public boolean isCancel() {
                    // Uses isFinishing, while the honor and rank requests check
                    // isActivityDestroyed.
                    return isFinishing();
                }
            });
        }
    }

    private void loadHonorInfo2() {
        LiveLog.logDebug("LiveAnchorDescActivity",()->{
            return "loadHonorInfo() start";
        });

        // The spinner is turned on for every load, including the first from onCreate, and both
        // callbacks turn it off.
        showRefreshing();
        LiveApiClient.getInstance().getHonorWallInfo(userMid, new ApiCallback<List<NorraRiaUpHonorWallInfo>>() {
            @Override
            public void onSuccess(@Nullable List<NorraRiaUpHonorWallInfo> data) {
                LiveLog.logDebug("LiveAnchorDescActivity",()->{
                    return "loadHonorInfo() -> onDataSuccess(), data is null:"+(data==null);
                });
                hideRefreshing();
                // A null or empty list hides the honor title and list instead of leaving earlier
                // entries on screen.
                if (data == null || data.size() == 0) {
                    setHonorVisible(false);
                    return;
                }

                // The adapter is created and attached on the first non-empty result; later loads
                // only replace its data.
                if (honorAdapter == null) {
                    honorAdapter = new HonorWallAdapter(LiveAnchorDescActivity.this);
                    horizonList.setAdapter(honorAdapter);
                }
                honorAdapter.setHonors(data);
                setHonorVisible(true);
            }

            @Override
            public void onError(Throwable t) {
                LiveLog.logError("LiveAnchorDescActivity",t,()->{
                    return "loadHonorInfo() -> onError";
                });

                hideRefreshing();
                // API errors show the server's message; any other error shows a fixed hint string.
                if (t != null && t instanceof BiliApiException) {
                    ToastHelper.showShort(LiveAnchorDescActivity.this, t.getMessage());
                } else {
                    ToastHelper.showShort(LiveAnchorDescActivity.this, getString(ResourceIds6.LiveStringIds.live_center_fans_medal_submit_error_hint));
                }
            }

            @Override
            public boolean isCancel() {
                return isActivityDestroyed();
            }
        });
    }

    private void loadBattleRank() {
        LiveLog.logInfo("LiveAnchorDescActivity",()->{
            return "start load history rank data";
        });
        LiveApiClient.getInstance().getBattleHistoryRank(userMid, new ApiCallback<NorraRiaBattleHistoryRank>() {
            @Override
            public void onSuccess(@Nullable NorraRiaBattleHistoryRank data) {
                LiveLog.logInfo("LiveAnchorDescActivity",()->{
                    return "load battle history rank data -> onSuccess";
                });

                // Missing data, an empty rankInfo or a missing adapter all hide the whole rank
                // section.
                if (data == null || data.rankInfo == null || data.rankInfo.isEmpty() || rankAdapter == null) {
                    LiveLog.logInfo("LiveAnchorDescActivity",()->{
                        return "data is null or data.rankInfo is null, hide rank layout";
                    });

                    lastSeasonRankLayout.setVisibility(View.GONE);
                } else  {
                    LiveLog.logInfo("LiveAnchorDescActivity",()->{
                        return "data.ranInfo.size is:" + data.rankInfo.size();
                    });

                    rankAdapter.setData(data.rankInfo);
                    lastSeasonRankLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable t) {
                LiveLog.logError("LiveAnchorDescActivity",t,()->{
                    return "load history rank data -> orError, hide rank layout";
                });

                // A failed load hides the section too, so no empty rank row stays visible.
                lastSeasonRankLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean isCancel() {
                return isActivityDestroyed();
            }
        });
    }

    private void setHonorVisible(boolean visible) {
        honorView.setVisibility(visible? View.VISIBLE : View.GONE);
        horizonList.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    private final void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private final void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LiveLog.logDebug("LiveAnchorDescActivity",()->{
            return "onBackPressed()";
        });

        // Called after super so the activity closes without the default exit animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
