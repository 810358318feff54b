/*
 * Runs delete, ban, unban and blocked-user loading for lists of danmaku items against server
 * endpoints, reporting results as player toasts and through an optional BlockListener. Each action
 * first writes a pending state into the items and then sends an asynchronous request. The response
 * callbacks either commit a final state or roll it back, and then tell the listener. A successful
 * delete also hands the items to the player and then either remembers the offline danmaku file
 * path or deletes the online cache file; reapplyFilter later reloads that path. Delete and ban
 * also log a report event built from the items' user hashes.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.DanmakuCache;
import app.player.PlayerRouting;
import app.player.PlayerContext2;
import app.player.ResourceSource;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.danmaku.filter.ResourceDownloader;
import tv.danmaku.biliplayer.features.danmaku.filter.api.KeywordsBlockApiService;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * 弹幕屏蔽/封禁/删除 API 调用控制器。
 * <p>
 * 每个方法本质上是"UI 侧状态变更 + 服务端 API 调用"的组合。
 */
public class DanmakuBlockController {

    /**
     * 操作结果回调，用于通知 View 更新 UI 状态。
     */
    interface BlockListener {
        /** 弹幕已封禁（状态变化） */
        void onBanned(List<Danmaku> danmakus, boolean success);
        /** 弹幕已解封（状态变化） */
        void onUnbanned(List<Danmaku> danmakus, boolean success);
        /** 弹幕已删除（状态变化） */
        void onDeleted(List<Danmaku> danmakus);
        /** 黑名单已加载 */
        void onBlockedUsersLoaded(List<String> users);
    }

    private Context context;
    private DanmakuHost playerHost;
    /**
     * May stay null; every callback checks it before use.
     */
    private BlockListener listener;
    /**
     * Set only after a successful delete on a downloaded video whose local danmaku file exists.
     * While it is null, reapplyFilter does nothing.
     */
    private String cacheKey;

    /**
     * The listener is not passed here; it is set separately through setListener.
     */
    DanmakuBlockController(Context context, DanmakuHost playerHost) {
        this.context = context;
        this.playerHost = playerHost;
    }

    public void setListener(BlockListener listener) {
        this.listener = listener;
    }

    // ===== 公共 API =====

    /**
     * 删除弹幕（标记状态并调用服务端删除）。
     */
    void deleteDanmaku(final List<Danmaku> danmakus) {
        // Delete states as used here: 1 while the request runs, 2 on success, and back to 0 on any
        // failure or when the request cannot be sent.
        DanmakuCommentUtils.setDeleteState(danmakus, 1);
        deleteOnServer(danmakus);
    }

    /**
     * 封禁弹幕（标记状态并调用服务端封禁）。
     */
    void blockDanmaku(final List<Danmaku> danmakus) {
        // Ban states as used here: 1 while the request runs, 3 on success, and back to 0 on
        // failure or when the request cannot be sent.
        DanmakuCommentUtils.setBanStateAll(danmakus, 1);
        banOnServer(danmakus);
    }

    /**
     * 解封弹幕（标记状态并调用服务端解封）。
     */
    void unblockDanmaku(final List<Danmaku> danmakus) {
        // Marks the batch as pending unban (2). Success leaves it at 2 and a failed response
        // restores 3. If context or params are missing, no request is made and the state goes back to 3.
        DanmakuCommentUtils.setBanStateAll(danmakus, 2);
        unbanOnServer(danmakus);
    }

    /**
     * 从服务端获取当前视频的已封禁用户列表。
     */
    void loadBlockedUsers() {
        // A null player params or video params surfaces as a NullPointerException and ends the
        // call silently, with no request and no listener call.
        ResolveResourceParams resolveParams;
        try {
            resolveParams = getPlayerParams().videoParams.resolveParams;
        } catch (NullPointerException e) {
            return;
        }

        if (context == null || resolveParams == null) {
            return;
        }

        // This request is keyed by the video's avid, not the cid, and the raw callback object is
        // cast to a response holding a list of strings.
        ServiceFactory.createService(KeywordsBlockApiService.class)
                .block_user(BiliAccount.getInstance(context).getAccessKey(), String.valueOf(resolveParams.mAvid))
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleBlockedUsers((GeneralResponse<List<String>>) obj);
                    }

                    public void handleBlockedUsers(GeneralResponse<List<String>> result) {
                        // The listener hears only about a successful, non-null, non-empty list; an
                        // empty result produces no callback at all.
                        if (result.isSuccess() && result.data != null) {
                            List<String> valueList = result.data;
                            if (valueList.size() > 0 && listener != null) {
                                listener.onBlockedUsersLoaded(valueList);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failure shows a toast only; the listener is not told.
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_banned_user_fail));
                    }
                });
    }

    /**
     * 重新加载缓存的弹幕文件（仅离线下载的视频）。
     */
    void reapplyFilter() {
        applyCachedFilter();
    }

    // ===== 服务端 API 调用 =====

    private void deleteOnServer(final List<Danmaku> danmakus) {
        // Without context or resolve params the state returns to 0 with no request, no listener
        // call and no report event.
        final ResolveResourceParams resolveParams = getResolveParams();
        if (context == null || resolveParams == null) {
            DanmakuCommentUtils.setDeleteState(danmakus, 0);
            return;
        }

        // first is the comma-joined user hashes sent to the server; second and third feed only the
        // report event below.
        final Triple2<String, String, String> tuple = buildIdentifiers(danmakus);

        ServiceFactory.createService(KeywordsBlockApiService.class)
                .up_delete(BiliAccount.getInstance(context).getAccessKey(),
                        String.valueOf(resolveParams.mCid), tuple.first)
                .enqueue(new Callback<GeneralResponse<String>>() {
                    @Override
                    public void onResponse(Call<GeneralResponse<String>> call,
                                           Response<GeneralResponse<String>> response) {
                        // A null response or body falls through to the generic failure toast and
                        // reset. A body with a nonzero code shows the server's own message
                        // instead.
                        if (response != null) {
                            GeneralResponse<String> result = response.body();
                            if (result != null) {
                                String msg = result.message;
                                if (result.code == 0) {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_delete_success));
                                    onDeleteSucceeded();
                                } else {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToast(msg));
                                    resetDeleteState();
                                }
                                return;
                            }
                        }
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_delete_fail));
                        resetDeleteState();
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse<String>> call, Throwable t) {
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_delete_fail));
                        resetDeleteState();
                    }

                    // Commits state 2 and passes the same list to the listener. The file handling
                    // that follows needs player params and a context; without them the player is
                    // not updated.
                    private void onDeleteSucceeded() {
                        DanmakuCommentUtils.setDeleteState(danmakus, 2);
                        if (listener != null) {
                            listener.onDeleted(danmakus);
                        }

                        // 离线视频取本地弹幕文件路径，否则删除弹幕缓存文件
                        String cacheFilePath = null;
                        PlayerParams pp = getPlayerParams();
                        if (pp != null && context != null) {
                            ResolveResourceParams rrp = pp.videoParams.getResolveParams();
                            // For downloaded videos the local danmaku file is resolved and its
                            // path kept only if it exists. For any other source the cid's cache
                            // file is deleted if present, and the path stays null. applyToPlayer
                            // runs in both branches.
                            if (TextUtils.equals("downloaded", rrp.mFrom)) {
                                ResourceSource source = PlayerRouting.DownloaderRouter
                                        .resolveDanmaku(context,
                                                rrp.mAvid, rrp.mPage, rrp.mEpisodeId,
                                                rrp.mSeasonId, rrp.mFrom, rrp.mLink);
                                if (source != null && source.exists()) {
                                    cacheFilePath = source.getPath();
                                    source.isRemote();
                                }
                            } else {
                                File cacheFile = DanmakuCache.getCacheFile(context,
                                        String.valueOf(rrp.mCid));
                                if (cacheFile.exists()) {
                                    cacheFile.delete();
                                }
                            }
                            applyToPlayer(danmakus, cacheFilePath);
                        }
                    }

                    // A null list in onDeleted is how the listener learns that the delete failed.
                    private void resetDeleteState() {
                        DanmakuCommentUtils.setDeleteState(danmakus, 0);
                        if (listener != null) {
                            listener.onDeleted(null);
                        }
                    }
                });

        // 埋点上报
        if (playerHost != null) {
            // Logged right after the request is queued, before any result, so it records attempts
            // and not outcomes.
            playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.NeuronsEvent(
                            "player.player.danmaku-list.manager-delete.player",
                            "dmid", tuple.second, "flag", tuple.third));
        }
    }

    private void applyToPlayer(List<Danmaku> filteredDMs, String cacheFilePath) {
        // The player receives the list passed in, which on the delete path is the deleted items. A
        // null path leaves any earlier cacheKey unchanged.
        getDanmakuService().setDanmakuComments(filteredDMs);
        if (cacheFilePath != null) {
            cacheKey = cacheFilePath;
        }
    }

    private void applyCachedFilter() {
        // The file is reloaded only when a path was stored and the current video's source is still
        // downloaded; a ResourceDownloader is started with the player params, that path and the
        // context.
        if (cacheKey != null) {
            ResolveResourceParams params = getPlayerParams().videoParams.getResolveParams();
            if ("downloaded".equals(params.mFrom)) {
                ResourceDownloader resourceDownloader = new ResourceDownloader(
                        getPlayerParams(), cacheKey, context);
                resourceDownloader.start();
            }
        }
    }

    /**
     * Same request pattern as delete, but a failure reports onBanned(null, false), while success
     * passes the list with true.
     */
    private void banOnServer(final List<Danmaku> danmakus) {
        final ResolveResourceParams resolveParams = getResolveParams();
        if (context == null || resolveParams == null) {
            DanmakuCommentUtils.setBanStateAll(danmakus, 0);
            return;
        }

        final Triple2<String, String, String> tuple = buildIdentifiers(danmakus);

        ServiceFactory.createService(KeywordsBlockApiService.class)
                .banned(BiliAccount.getInstance(context).getAccessKey(),
                        String.valueOf(resolveParams.mCid), tuple.first)
                .enqueue(new Callback<GeneralResponse<String>>() {
                    @Override
                    public void onResponse(Call<GeneralResponse<String>> call,
                                           Response<GeneralResponse<String>> response) {
                        if (response != null) {
                            GeneralResponse<String> result = response.body();
                            if (result != null) {
                                String msg = result.message;
                                if (result.code == 0) {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_banned_success));
                                    // State 3 is written before the listener is told, so the
                                    // listener already sees the committed state.
                                    DanmakuCommentUtils.setBanStateAll(danmakus, 3);
                                    if (listener != null) {
                                        listener.onBanned(danmakus, true);
                                    }
                                } else {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToast(msg));
                                    resetBanState();
                                }
                                return;
                            }
                        }
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_banned_fail));
                        resetBanState();
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse<String>> call, Throwable t) {
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_banned_fail));
                        resetBanState();
                    }

                    private void resetBanState() {
                        DanmakuCommentUtils.setBanStateAll(danmakus, 0);
                        if (listener != null) {
                            listener.onBanned(null, false);
                        }
                    }
                });

        // 埋点上报
        if (playerHost != null) {
            playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.NeuronsEvent(
                            "player.player.danmaku-list.manager-block.player",
                            "dmid", tuple.second, "flag", tuple.third));
        }
    }

    /**
     * Like delete and ban, this early return rolls back the pending state, here to banned (3).
     */
    private void unbanOnServer(final List<Danmaku> danmakus) {
        final ResolveResourceParams resolveParams = getResolveParams();
        if (context == null || resolveParams == null) {
            DanmakuCommentUtils.setBanStateAll(danmakus, 3);
            return;
        }

        // Unlike delete and ban, this request sends the avid and the items' danmakuId values
        // joined by joinHashes, not the cid and user hashes, and it logs no report event.
        ServiceFactory.createService(KeywordsBlockApiService.class)
                .unbanned(BiliAccount.getInstance(context).getAccessKey(),
                        String.valueOf(resolveParams.mAvid), joinHashes(danmakus))
                .enqueue(new Callback<GeneralResponse<String>>() {
                    @Override
                    public void onResponse(Call<GeneralResponse<String>> call,
                                           Response<GeneralResponse<String>> response) {
                        if (response != null) {
                            GeneralResponse<String> result = response.body();
                            if (result != null) {
                                String msg = result.message;
                                if (result.code == 0) {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_unbanned_success));
                                    if (listener != null) {
                                        listener.onUnbanned(danmakus, true);
                                    }
                                } else {
                                    PlayerToastFactory.postShow(playerHost.getAdapter(),
                                            PlayerToastFactory.createLeftToast(msg));
                                    restoreBanState();
                                }
                                return;
                            }
                        }
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_unbanned_fail));
                        restoreBanState();
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse<String>> call, Throwable t) {
                        PlayerToastFactory.postShow(playerHost.getAdapter(),
                                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.block_unbanned_fail));
                        restoreBanState();
                    }

                    // The listener receives the original list with false, unlike ban failure,
                    // which passes null.
                    private void restoreBanState() {
                        DanmakuCommentUtils.setBanStateAll(danmakus, 3);
                        if (listener != null) {
                            listener.onUnbanned(danmakus, false);
                        }
                    }
                });
    }

    // ===== 工具方法 =====

    private String joinHashes(final List<Danmaku> danmakus) {
        // Ids are deduplicated through a HashSet, so their order in the result is not defined.
        // Comma separators are added between entries but not after the last one. Example: ids a,
        // b, a give "a,b" or "b,a"; an empty list gives "".
        Set<String> hashSet = new HashSet<>();
        for (Danmaku dm : danmakus) {
            hashSet.add(dm.danmakuId);
        }
        String contents = "";
        int index = 0;
        for (String str : hashSet) {
            if (index != hashSet.size() - 1) {
                contents = contents + str + ",";
            } else {
                contents = contents + str;
            }
            index++;
        }
        return contents;
    }

    @NonNull
    private Triple2<String, String, String> buildIdentifiers(final List<Danmaku> danmakus) {
        Triple2<String, String, String> result;
        if (danmakus == null || danmakus.isEmpty()) {
            result = new Triple2<String, String, String>("", "", "");
        } else {
            Danmaku first = danmakus.get(0);
            if (danmakus.size() == 1) {
                String hash = first.userHash;
                String subtitle = "[" + first.userHash + "," + first.alignment + "]";
                result = new Triple2<String, String, String>(hash, hash, subtitle);
            } else {
                StringBuilder identifiers = new StringBuilder(32);
                StringBuilder detail = new StringBuilder(32);
                StringBuilder subtitle = new StringBuilder(32);
                if (first != null) {
                    identifiers.append(first.userHash);
                    detail.append(first.userHash);
                    subtitle.append("[").append(first.userHash)
                            .append(",").append(first.alignment).append("]");
                }

                int index = 1;
                while (index < danmakus.size()) {
                    identifiers.append(",");
                    detail.append(":");
                    subtitle.append(":");
                    Danmaku dm = danmakus.get(index);
                    if (dm != null) {
                        identifiers.append(dm.userHash);
                        detail.append(dm.userHash);
                        subtitle.append("[").append(dm.userHash)
                                .append(",").append(dm.alignment).append("]");
                    }
                    index++;
                }
                result = new Triple2<String, String, String>(
                        identifiers.toString(), detail.toString(), subtitle.toString());
            }
        }
        return result;
    }

    /**
     * Returns null when either the player params or the video params are missing.
     */
    private ResolveResourceParams getResolveParams() {
        PlayerParams playerParams = getPlayerParams();
        return playerParams != null && playerParams.videoParams != null
                ? playerParams.videoParams.getResolveParams() : null;
    }

    private PlayerContext2 getDanmakuService() {
        return playerHost.getDanmakuConfig();
    }

    private PlayerParams getPlayerParams() {
        return playerHost.getPlayerParams();
    }

    /**
     * Plain holder for three values built by buildIdentifiers; its fields are read directly.
     */
    class Triple2<F, S, T> {
        F first;
        S second;
        T third;

        Triple2(F f, S s, T t) {
            first = f;
            second = s;
            third = t;
        }
    }
}
