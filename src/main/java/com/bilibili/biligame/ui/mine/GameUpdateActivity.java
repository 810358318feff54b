/*
 * Lists games that have updates, using game ids passed in the launching intent and fetching their
 * update details. Each returned game is matched to the download info GameDownloadManager already
 * holds; games without one are subscribed for batch status so their buttons change as soon as the
 * manager reports. A bottom bar either offers a download-all action with the combined size or
 * shows an updating label. The bar is recomputed after the list loads and after pauses and
 * removals. Row buttons and the bottom button start downloads through the manager.
 */
package com.bilibili.biligame.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import app.player.AppResources6;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.DownloadStatusListener;
import app.player.ErrorLogger;
import app.player.ErrorLogger2;
import app.player.GameNavigator;
import app.player.ListUtils;
import app.player.ParamParser2;
import app.player.SafeClickListener;

import com.alibaba.fastjson.JSON;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameUpdateGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示游戏更新界面的Activity
 */
public class GameUpdateActivity extends BaseTranslucentActivity implements View.OnClickListener, DownloadStatusListener, ItemAdapter2.ItemListener {

    /**
     * Intent extra key under which the caller passes the list of game id strings.
     */
    public static String EXTRA_GAME_IDS = "key_gameids";

    private UpdateListAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout bottomBar;
    private Button downloadAllButton;

    @Override
    protected boolean shouldReport() {
        return true;
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(AppResources6.layout.biligame_activity_mine_update);
        adapter = new UpdateListAdapter();
        GameDownloadManager.getInstance(this).registerListener(this);
        recyclerView = (RecyclerView) findViewById(AppResources6.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator recyclerViewItemAnimator = recyclerView.getItemAnimator();
        if (recyclerViewItemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerViewItemAnimator).setSupportsChangeAnimations(false);
        }
        bottomBar = (FrameLayout) findViewById(AppResources6.id.mine_bottom_bar);
        downloadAllButton = (Button) findViewById(AppResources6.id.mine_download_all_button);
        downloadAllButton.setOnClickListener(this);
        adapter.setListener(this);
        // The id list is sent to the update request as a fastjson string.
        ArrayList<String> gameIds = getIntent().getStringArrayListExtra(EXTRA_GAME_IDS);
        addDisposable(getApiService().getUpdateGameInfos(JSON.toJSONString(gameIds))).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<List<BiligameUpdateGame>>) o);
            }

            public void handleResponse(BiligameApiResponse<List<BiligameUpdateGame>> response) {
                try {
                    // The fetched list replaces the adapter's list. Games with a known download
                    // info are stored in the adapter's map by package name; the rest, if they have
                    // a non-empty package name, are collected for the batch status subscription.
                    List<BiligameUpdateGame> updateGames = response.data;
                    if (updateGames != null) {
                        adapter.updateList = updateGames;
                        DownloadInfo downloadInfo;
                        List<String >pkgGameIds = new ArrayList<>();
                        for (BiligameUpdateGame game : updateGames) {
                            downloadInfo = GameDownloadManager.getInstance(GameUpdateActivity.this).getDownloadInfo(game.androidPkgName);
                            if (downloadInfo != null) {
                                adapter.downloadInfoMap.put(game.androidPkgName, downloadInfo);
                            } else {
                                if(!TextUtils.isEmpty(game.androidPkgName)){
                                    pkgGameIds.add(game.androidPkgName);
                                }
                            }
                        }
                        //for immediate update download button
                        GameDownloadManager.getInstance(GameUpdateActivity.this).registerDownloadStatusBatch(pkgGameIds);
                        // The bottom bar is computed before refresh, so the bar and the rows both
                        // reflect the new list.
                        applyTipsLayout();
                        adapter.refresh();
                    }
                } catch (Throwable e) {
                    ErrorLogger.logError("GameUpdateActivity", "getUpdateGameInfos onSuccess", e);
                }
            }

            @Override
            public void onError(Throwable t) {
                ErrorLogger2.log(t);
            }
        });
        // support v7 toolbar
        Toolbar mToolbar = (Toolbar) findViewById(AppResources6.id.nav_top_bar);
        setSupportActionBar(mToolbar);

        // Every menu click is consumed, and only the download action opens the download manager.
        mToolbar.setOnMenuItemClickListener(obj -> {
            int itemId = obj.getItemId();
            if (itemId == AppResources6.id.biligame_actionbar_download) {
                GameNavigator.openDownloadManager(GameUpdateActivity.this);
            }
            return true;
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources6.menu.game_update, menu);
        return true;
    }

    /**
     * The bar has three states: an empty list hides it; when canDownloadAll holds it shows the
     * label plus the summed size; otherwise it shows the updating text. Example: sizes 300 and 700
     * sum to 1000 before formatSizeGb formats them.
     */
    private void applyTipsLayout() {
        if (adapter.isUpdateListEmpty()) {
            bottomBar.setVisibility(View.GONE);
        } else if (adapter.canDownloadAll()) {
            bottomBar.setVisibility(View.VISIBLE);
            long totalSize = 0L;
            // The total covers every game in the list, whatever its current download state.
            for (BiligameUpdateGame gameInfo : adapter.updateList) {
                totalSize += gameInfo.androidPkgSize;
            }
            String str_download_all = getString(AppResources6.string.biligame_mine_update_download_all);
            downloadAllButton.setText("" + str_download_all + "  " + ListUtils.getInstance().formatSizeGb(totalSize));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            downloadAllButton.setText(AppResources6.string.biligame_mine_updating);
        }
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        GameDownloadManager.getInstance(this).unregisterListener(this);
        GameDownloadManager.getInstance(this).unbind(this);
    }

    @Override
    protected boolean shouldRefreshOnRestart() {
        return true;
    }

    /**
     * A pause removes the row's download info and recomputes the bar.
     */
    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {
        adapter.removeDownloadInfo(downloadInfo);
        applyTipsLayout();
    }

    @Override
    public void onDownloadStopped(DownloadInfo downloadInfo) {
        // Stopping only refreshes the row's status and leaves the bar as it is.
        adapter.updateDownloadStatus(downloadInfo);
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        // A failure removes the download info without recomputing the bar.
        adapter.removeDownloadInfo(downloadInfo);
    }

    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {
        adapter.removeDownloadInfo(downloadInfo);
        applyTipsLayout();
    }

    /**
     * Each update row gets its listeners once, when it is created; the item a click acts on comes
     * from view tags set at bind time.
     */
    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof UpdateListAdapter.UpdateItemViewHolder) {
            ((UpdateListAdapter.UpdateItemViewHolder) holder).collapseView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object obj = v.getTag();
                    // The toggle's tag is the item position, which is passed to toggleExpanded.
                    if(obj instanceof Integer) {
                        adapter.toggleExpanded(((Integer) obj).intValue());
                    }
                }
            });
            ((UpdateListAdapter.UpdateItemViewHolder) holder).titleLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tagObj = v.getTag();
                    if (tagObj != null && tagObj instanceof BiligameUpdateGame) {
                        BiligameUpdateGame gameInfo = (BiligameUpdateGame) tagObj;
                        ReportHelper.getInstance(GameUpdateActivity.this)
                                .setGaData("1320101")
                                .setModule("track-game")
                                .setValue(String.valueOf(gameInfo.gameBaseId))
                                .reportClick();
                        GameNavigator.openGameDetail(GameUpdateActivity.this, gameInfo.gameBaseId);
                    }
                }
            });

            ((UpdateListAdapter.UpdateItemViewHolder) holder).downloadButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tagObj = v.getTag(AppResources6.id.item_tag_game);
                    Object downloadObj = v.getTag(AppResources6.id.item_tag_game_dowanload_info);
                    // A BiligameUpdateGame tag is required; the click is reported and the manager
                    // then handles the download.
                    if (tagObj != null && tagObj instanceof BiligameUpdateGame) {
                        BiligameUpdateGame biligameHotGame = (BiligameUpdateGame) tagObj;
                        ReportHelper.getInstance(GameUpdateActivity.this)
                                .setGaData("1320102")
                                .setModule("track-update")
                                .setValue(String.valueOf(biligameHotGame.gameBaseId))
                                .reportClick();
                        GameDownloadManager.getInstance(GameUpdateActivity.this).handleClickDownload(GameUpdateActivity.this, biligameHotGame);
                    }
                }
            });

            //折叠检测
            ((UpdateListAdapter.UpdateItemViewHolder) holder).contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!((UpdateListAdapter.UpdateItemViewHolder) holder).contentView.isTextEllipsized() && ((UpdateListAdapter.UpdateItemViewHolder) holder).contentView.getLineCount() <= 2) {
                        ((UpdateListAdapter.UpdateItemViewHolder) holder).collapseView.setVisibility(View.INVISIBLE);
                    } else {
                        ((UpdateListAdapter.UpdateItemViewHolder) holder).collapseView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (!ListUtils.allowCall()) return;
        int id = v.getId();
        // Goes through each listed game that has download info. Status 9 with a package version
        // newer than the stored fileVersion, or status 6 or 10, starts handleClickDownload; games
        // with no info or another status are skipped. Example: status 9, pkgVer "12" and
        // fileVersion 11 start a download.
        if (id == AppResources6.id.mine_download_all_button) {
            List<BiligameUpdateGame> updateList = adapter.updateList;
            if (ListUtils.isListEmpty(updateList)) {
                return;
            }
            DownloadInfo downloadInfo;
            BiligameUpdateGame updateGame;
            GameDownloadManager downloadManager = GameDownloadManager.getInstance(this);
            for (int i = 0; i < updateList.size(); i++) {
                updateGame = updateList.get(i);
                downloadInfo = downloadManager.getDownloadInfo(updateGame.androidPkgName);
                if (downloadInfo != null) {
                    if (downloadInfo.status == 9 && ParamParser2.parseInt(updateGame.getPkgVer()) > downloadInfo.fileVersion) {
                        downloadManager.handleClickDownload(GameUpdateActivity.this, updateGame);
                    } else if (downloadInfo.status == 6 || downloadInfo.status == 10) {
                        downloadManager.handleClickDownload(this, updateGame);
                    }
                }
            }
        }
    }
}
