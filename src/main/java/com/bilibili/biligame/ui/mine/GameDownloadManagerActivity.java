/*
 * Shows the user's download list and, for logged-in users, up to six recommended games in a
 * three-column grid. On start the activity registers with GameDownloadManager as a status listener
 * and a cache callback, then asks the manager to read its cache. The cache arrives in onCacheInit,
 * which seeds the adapter, subscribes to status for each package and fetches game details by
 * package name. Download events from the manager then update or remove rows. Clicks come back
 * through onClick or through listeners set in onViewHolderCreated. onDestroyed undoes the
 * registrations made in onInit.
 */
package com.bilibili.biligame.ui.mine;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.ApiServiceFactory;
import app.player.AppResources6;
import app.player.CacheInfoObserver;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.DownloadStatusListener;
import app.player.ErrorLogger;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.ItemOffsetHelper;
import app.player.ListUtils;
import app.player.SafeClickListener;
import app.player.ToastUtils;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameDownloadManagerActivity extends BaseTranslucentActivity
        implements View.OnClickListener, CacheInfoObserver, DownloadStatusListener, ItemAdapter2.ItemListener, PayDialog.PayCallback {

    private DownloadManagerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Package names of the cached downloads, filled in onCacheInit; the recommendation filter
     * reads it to drop games already in the list, and it stays null until the cache has been
     * delivered.
     */
    private List<String> mPkgNames;

    @Override
    protected boolean shouldReport() {
        return true;
    }

    /**
     * Both registrations come before handleCache so that onCacheInit has a receiver when the cache
     * is delivered. The recommendation request runs only for logged-in users, and the loading tip
     * stays up until the detail request in onCacheInit finishes.
     */
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(AppResources6.layout.biligame_activity_download_manager);
        applyTipsLayout();
        //cache cb
        GameDownloadManager.getInstance(this).registerListener(this);
        GameDownloadManager.getInstance(this).registerCacheCallback(this);
        GameDownloadManager.getInstance(this).handleCache();
        if (BiliAccount.getInstance(this).isLoggedIn()) {
            ensureTipsView();
        }
        showLoadingTip();
    }

    private void applyTipsLayout() {
        Toolbar toolbar = (Toolbar) findViewById(AppResources6.id.nav_top_bar);
        setSupportActionBar(toolbar);
        mRecyclerView = (RecyclerView) findViewById(AppResources6.id.download_manager_recycler);
        // Only items of view type 4, the recommendation cards, get edge offsets, computed for a
        // row of three with a 100 dp value; every other item keeps the default offsets.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                if (mAdapter != null) {
                    if (layoutManager != null && layoutManager.getItemViewType(view) == 4) {
                        ItemOffsetHelper.applyEdgeOffset(outRect, 3, ListUtils.dpToPx(100.0));
                    }
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        //设置监听
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.getItemViewType(position) == 4) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DownloadManagerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // Change animations are turned off, so a row that is rebound for a progress update is
        // redrawn in place instead of cross-fading.
        RecyclerView.ItemAnimator recyclerViewItemAnimator = mRecyclerView.getItemAnimator();
        if (recyclerViewItemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerViewItemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Removes both callbacks and unbinds, matching the registrations in onInit so the manager
     * stops calling into this activity.
     */
    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        GameDownloadManager.getInstance(this).unregisterListener(this);
        GameDownloadManager.getInstance(this).unregisterCacheCallback(this);
        GameDownloadManager.getInstance(this).unbind(this);
    }

    /**
     * A null list is treated as empty, so the adapter and the loops below always get a list.
     */
    @Override
    public void onCacheInit(final ArrayList<DownloadInfo> data) {
        //step1: setlist
        final ArrayList<DownloadInfo> downloadList = data == null ? new ArrayList<DownloadInfo>() : data;
        mAdapter.setDownloadList(downloadList);

        // Null entries and empty package names are skipped, so only real packages are subscribed
        // for live status updates.
        mPkgNames = new ArrayList<>(downloadList.size());
        for(DownloadInfo info: downloadList){
            if(info==null){
                continue;
            }
            if(TextUtils.isEmpty(info.pkgName)){
                continue;
            }
            mPkgNames.add(info.pkgName);
        }
        GameDownloadManager.getInstance(this).registerDownloadStatusBatch(mPkgNames);

        //step2: network request
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (DownloadInfo model : downloadList) {
            if (model == null) {
                continue;
            }
            builder.append(model.pkgName).append(",");
        }
        // only drop the trailing comma, never the opening bracket
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        addDisposable(ApiServiceFactory.createService(BiligameApiService.class).getDownloadGameInfoList(builder.toString())).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<List<BiligameHotGame>>) o);
            }

            // A null response counts as a network error; otherwise the tips are hidden after the
            // adapter is updated, and any exception is logged so the callback never throws.
            public void handleResponse(BiligameApiResponse<List<BiligameHotGame>> response) {
                try {
                    if (response == null) {
                        // 出错情况
                        showNetworkError();
                        return;
                    }
                    if (response.data != null && !response.data.isEmpty()) {
                        // Keys are package names, so when two games share one name the later one
                        // wins.
                        HashMap<String, BiligameHotGame> map = new HashMap<>();
                        for (BiligameHotGame game : response.data) {
                            map.put(game.androidPkgName, game);
                        }
                        // Details are attached only when the adapter already has items; otherwise
                        // an empty list is set again.
                        if (mAdapter.getItemCount() > 0) {
                            mAdapter.putHotGames(map);
                        } else {
                            mAdapter.setDownloadList(new ArrayList<DownloadInfo>());
                        }

                    } else {
                        // A missing or empty result resets the list to empty.
                        mAdapter.setDownloadList(new ArrayList<DownloadInfo>());
                    }
                    // step3: update
                    hideTips();
                } catch (Throwable e) {
                    ErrorLogger.logError("GameDownloadManagerActi", "getDownloadGameInfoList", e);

                }
            }

            @Override
            public void onError(Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * Fetches the recommendations; an error is ignored and the list is left without them.
     */
    private void ensureTipsView() {
        addDisposable(ApiServiceFactory.createService(BiligameApiService.class).getGuessLikeGameList()).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<List<BiligameMainGame>>) o);
            }

            public void handleResponse(BiligameApiResponse<List<BiligameMainGame>> guessLikeList) {
                try {
                    if (guessLikeList != null && guessLikeList.data != null && !guessLikeList.data.isEmpty()) {
                        List<BiligameMainGame> data = guessLikeList.data;
                        //remove has download item
                        List<BiligameMainGame> needRemoveList = new ArrayList<>();
                        for (BiligameMainGame game : data) {
                            boolean isInstalled = app.player.DownloadUtils.isOtherPackageInstalled(GameDownloadManagerActivity.this, game.androidPkgName);
                            if(isInstalled || mPkgNames.contains(game.androidPkgName) || !GameStatusUtils.isDownloadableSource(game) ){
                                needRemoveList.add(game);
                            }
                        }
                        data.removeAll(needRemoveList);

                        // At most six remain, and subList is a view of the filtered list; example:
                        // nine left after filtering keeps the first six.
                        if (data.size() > 6) {
                            data = data.subList(0, 6);
                        }
                        // Links are prefetched and each game is also registered as a hot game, so
                        // the adapter can bind its action button by package name before the list
                        // is set.
                        GameDownloadManager.getInstance(GameDownloadManagerActivity.this).prefetchMultiGameLinks(data);
                        for (BiligameMainGame game : data) {
                            mAdapter.addHotGame(game.androidPkgName, game);
                        }
                        mAdapter.setGuessLikeList(data);
                    }
                } catch (Throwable e) {
                    ErrorLogger.logError("GameDownloadManagerActi", "getDownloadGameInfoList", e);

                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }


    /**
     * Status 1 removes the row and, when it was the last one, sets an empty list again; any other
     * status refreshes the row.
     */
    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {
        if (downloadInfo.status == 1) {
            mAdapter.removeDownloadInfo(downloadInfo);
            if (mAdapter.getItemCount() == 0) {
                mAdapter.setDownloadList(new ArrayList<DownloadInfo>());
            }
        } else {
            mAdapter.updateDownloadInfo(downloadInfo);
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo downloadInfo) {
        mAdapter.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        mAdapter.updateDownloadInfo(downloadInfo);
    }

    /**
     * Status 9 removes the row in the same way, status 1 is ignored here, and every other status
     * refreshes the row.
     */
    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {
        if (downloadInfo.status == 9) {
            mAdapter.removeDownloadInfo(downloadInfo);
            if (mAdapter.getItemCount() == 0) {
                mAdapter.setDownloadList(new ArrayList<DownloadInfo>());
            }
        } else if (downloadInfo.status != 1) {
            mAdapter.updateDownloadInfo(downloadInfo);
        }
    }

    /**
     * Listeners are attached once per holder when it is created. Download and header clicks all go
     * to onClick, which reads the item from view tags at click time, so one listener serves
     * whatever item the holder is later bound to.
     */
    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof DownloadManagerAdapter.DownloadItemViewHolder) {
            ((DownloadManagerAdapter.DownloadItemViewHolder) holder).deleteButton.setOnClickListener(this);
            ((DownloadManagerAdapter.DownloadItemViewHolder) holder).iconView.setOnClickListener(this);
            ((DownloadManagerAdapter.DownloadItemViewHolder) holder).operatorView.setOnClickListener(this);
        } else if (holder instanceof DownloadManagerAdapter.ManagerHeaderViewHolder) {
            ((DownloadManagerAdapter.ManagerHeaderViewHolder) holder).oneKeyButton.setOnClickListener(this);
            ((DownloadManagerAdapter.ManagerHeaderViewHolder) holder).editButton.setOnClickListener(this);
        } else if (holder instanceof DownloadManagerAdapter.GuessLikeItemViewHolder) {
            ((DownloadManagerAdapter.GuessLikeItemViewHolder) holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    // The game is read from the item view's tag on each click, so a rebound holder
                    // opens its current game; a missing tag does nothing.
                    BiligameMainGame game = (BiligameMainGame) holder.itemView.getTag();
                    if (game != null) {
                        GameNavigator.openHotGame(GameDownloadManagerActivity.this, game);
                    }
                }
            });

            ((DownloadManagerAdapter.GuessLikeItemViewHolder) holder).action.setOnActionListener(new GameActionButton.OnActionListener() {
                @Override
                public void onPayClick(BiligameHotGame game) {
                    ReportHelper.getInstance(getApplicationContext())
                            .setGaData("1060106")
                            .setModule("track-dl-list")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    // The activity is the pay callback, so a successful purchase reaches
                    // onPaySuccess, which marks the game purchased in the adapter.
                    PayDialog dialog = new PayDialog(GameDownloadManagerActivity.this,game);
                    dialog.setPayCallback(GameDownloadManagerActivity.this);
                    dialog.show();
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo mDownloadInfo) {
                    ReportHelper.getInstance(getApplicationContext())
                            .setGaData("1060103")
                            .setModule("track-dl-list")
                            .setValue(String.valueOf(mDownloadInfo.gameId))
                            .reportClick();
                    GameDownloadManager.getInstance(GameDownloadManagerActivity.this).handleClickDownload(GameDownloadManagerActivity.this, game);
                }

                @Override
                public void onBookClick(BiligameHotGame game) {

                }

                @Override
                public void onDetailClick(BiligameHotGame game) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every click must first pass the ListUtils.allowCall gate before it is dispatched on the
        // view id.
        if (!ListUtils.allowCall()) {
            return;
        }
        int id = view.getId();
        if (id == AppResources6.id.download_manager_header_edit) {
            mAdapter.setEditMode(!mAdapter.isLoggedIn());

        } else if (id == AppResources6.id.download_manager_header_one_key) {
            ReportHelper.getInstance(getApplicationContext())
                    .setGaData("1060101")
                    .setModule("track-dl-list")
                    .reportClick();
            mAdapter.restartPausedDownloads(this);

        } else if (id == AppResources6.id.biligame_item_download_manager_del) {
            Object obj = view.getTag();
            // The tag must be a DownloadInfo; otherwise the click does nothing.
            if (obj != null && obj instanceof DownloadInfo) {
                View contentView = LayoutInflater.from(this).inflate(AppResources6.layout.biligame_dialog_normal, null, false);
                TextView contentTV = (TextView) contentView.findViewById(AppResources6.id.tv_dialog_content);
                contentTV.setText(AppResources6.string.biligame_download_manager_dialog_text);
                TextView cancelTV = (TextView) contentView.findViewById(AppResources6.id.btn_dialog_left);
                cancelTV.setText(AppResources6.string.biligame_common_confirm);
                TextView confirmTV = (TextView) contentView.findViewById(AppResources6.id.btn_dialog_right);
                confirmTV.setText(AppResources6.string.biligame_common_cancel);
                final AlertDialog dialog = new AlertDialog.Builder(this, AppResources6.style.BiligameNormalDialog).setView(contentView).create();
                // The left button dismisses the dialog and then cancels the download for the
                // tagged info; the right button only dismisses it.
                contentView.findViewById(AppResources6.id.btn_dialog_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //cancel to download
                        dialog.dismiss();
                        DownloadInfo downloadInfo = (DownloadInfo) obj;
                        GameDownloadManager.getInstance(GameDownloadManagerActivity.this).handleCancelDownloading(GameDownloadManagerActivity.this, downloadInfo);
                    }
                });
                contentView.findViewById(AppResources6.id.btn_dialog_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //dialog cancel
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        } else if (id == AppResources6.id.biligame_item_download_manager_icon) {
            Object obj = view.getTag(AppResources6.id.item_tag_game_dowanload_info);
            if (obj instanceof DownloadInfo) {
                ReportHelper.getInstance(getApplicationContext())
                        .setGaData("1020101")
                        .setModule("track-dl-list")
                        .setValue(String.valueOf(((DownloadInfo) obj).gameId))
                        .reportClick();
                GameNavigator.openGameDetail(this, ((DownloadInfo) obj).gameId);
            }

        } else if (id == AppResources6.id.biligame_item_download_operator) {
            Object obj = view.getTag(AppResources6.id.item_tag_game_dowanload_info);
            Object obj2 = view.getTag(AppResources6.id.item_tag_game);
            // Both the download-info tag and the game tag must be present. A downloadable game
            // goes to handleClickDownload; otherwise statuses 2, 3 and 4 are paused, and any other
            // status only shows a toast.
            if (obj != null && obj instanceof DownloadInfo && obj2 != null && obj2 instanceof BiligameHotGame) {
                DownloadInfo mDownloadInfo = (DownloadInfo) obj;
                BiligameHotGame game = (BiligameHotGame) obj2;
                if (GameStatusUtils.isDownloadableSource(game)) {
                    ReportHelper.getInstance(getApplicationContext())
                            .setGaData("1020102")
                            .setModule("track-dl-list")
                            .setValue(String.valueOf(((DownloadInfo) obj).gameId))
                            .reportClick();
                    GameDownloadManager.getInstance(this).handleClickDownload(this, game);
                } else if (mDownloadInfo.status == 2 || mDownloadInfo.status == 3 || mDownloadInfo.status == 4) {
                    ReportHelper.getInstance(getApplicationContext())
                            .setGaData("1020102")
                            .setModule("track-dl-list")
                            .setValue(String.valueOf(((DownloadInfo) obj).gameId))
                            .reportClick();
                    GameDownloadManager.getInstance(this).handlePause(this, mDownloadInfo);
                } else {
                    ToastUtils.showShort(this, getString(AppResources6.string.biligame_download_sell_out));
                }
            }
        }
    }

    @Override
    protected boolean shouldRefreshOnRestart() {
        return true;
    }

    /**
     * Shows the loading tip again and re-reads the cache, which delivers a fresh onCacheInit and
     * repeats the detail request.
     */
    @Override
    public void onRetry() {
        showLoadingTip();
        GameDownloadManager.getInstance(this).handleCache();
    }

    @Override
    public void onPaySuccess(int baseId, String productId, String tradeSeq) {
        // Marks the game purchased in the adapter by base id, product id and trade sequence, only
        // once the adapter exists.
        if(mAdapter!=null){
            mAdapter.markPurchased(baseId, productId, tradeSeq);
        }
    }

    @Override
    public void onPayFailed(int resultCode) {

    }
}
