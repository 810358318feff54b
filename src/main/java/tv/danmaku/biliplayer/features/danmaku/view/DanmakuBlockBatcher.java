/*
 * Collects block and unblock marks on danmaku items in two pending lists and applies them later in
 * one flush. A mark changes the item's blocked flag at once. An opposite mark for an item already
 * waiting in the other list cancels that entry instead of being queued. flushPending adds pending
 * blocks to the time-keyed filter map, the blocked-words set, the player's BLOCK_USER option and
 * the keyword manager, and undoes the same for pending unblocks. recallDanmaku works on its own:
 * it asks the server to recall one item and, on success, hides it on screen and flags it recalled.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.text.TextUtils;

import app.player.PlayerContext2;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bilibili.okretro.BaseResponse;
import tv.danmaku.biliplayer.api.MsgApiCallback;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.features.danmaku.recall.DanmakuApiService;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * 弹幕屏蔽/取消屏蔽的用户态批量管理器。
 * <p>
 * 标记操作先暂存：
 * - 新增项（pendingBlocks）和移除项（pendingUnblocks）相互抵消
 * - flush 时一次性应用到弹幕过滤数据
 */
class DanmakuBlockBatcher {

    /**
     * Used for account lookups and keyword manager calls; the recall callback reports itself
     * cancelled whenever this is null.
     */
    private Context context;
    private DanmakuHost playerHost;
    /**
     * Created lazily by the first flush that pushes or removes items, then reused by later
     * flushes.
     */
    private KeywordBlockManager keywordFilter;

    /** 本次操作中新增的屏蔽项 */
    private List<Danmaku> pendingBlocks;
    /** 本次操作中移除的屏蔽项 */
    private List<Danmaku> pendingUnblocks;

    /**
     * Stores only the two references; the pending lists and the keyword manager start null and are
     * created on demand.
     */
    DanmakuBlockBatcher(Context context, DanmakuHost playerHost) {
        this.context = context;
        this.playerHost = playerHost;
    }

    /**
     * 标记弹幕为屏蔽。
     * 若该弹幕已在 pendingUnblocks 中则仅将其移除，否则加入 pendingBlocks。
     */
    public void markBlocked(Danmaku danmaku) {
        // The item's flag changes immediately, before any flush; only the filter data, blocked
        // words and keyword manager wait for flushPending.
        DanmakuCommentUtils.setBlocked(danmaku, true);

        // With no unblock list yet there is nothing to cancel, so an empty list is created and the
        // item is queued as a block. Otherwise remove (by equals) either cancels a pending unblock
        // or, if absent, queues the block. Example: unblock X then block X before a flush leaves X
        // in neither list. Blocking X twice with no pending unblock queues X twice.
        if (pendingUnblocks == null) {
            pendingUnblocks = new ArrayList<>();
            addPendingBlock(danmaku);
        } else if (!pendingUnblocks.remove(danmaku)) {
            addPendingBlock(danmaku);
        }
    }

    /**
     * 标记弹幕为取消屏蔽。
     */
    void markUnblocked(Danmaku danmaku) {
        DanmakuCommentUtils.setBlocked(danmaku, false);

        // Mirror of markBlocked: a pending block for the same item is cancelled, otherwise the
        // item is queued as an unblock.
        if (pendingBlocks == null) {
            pendingBlocks = new ArrayList<>();
            addPendingUnblock(danmaku);
        } else if (!pendingBlocks.remove(danmaku)) {
            addPendingUnblock(danmaku);
        }
    }

    /**
     * Creates the list on first use; duplicates are not filtered here.
     */
    private void addPendingBlock(Danmaku danmaku) {
        if (pendingBlocks == null) {
            pendingBlocks = new ArrayList<>();
        }
        pendingBlocks.add(danmaku);
    }

    private void addPendingUnblock(Danmaku danmaku) {
        if (pendingUnblocks == null) {
            pendingUnblocks = new ArrayList<>();
        }
        pendingUnblocks.add(danmaku);
    }

    /**
     * 将 pending 操作批量应用到弹幕过滤数据和屏蔽用户列表。
     */
    void flushPending() {
        // Without danmaku params nothing is applied, and both pending lists are kept for a later
        // flush.
        IDanmakuParams danmakuParams = getDanmakuParams();
        if (danmakuParams == null) {
            return;
        }

        // 应用新增屏蔽
        if (pendingBlocks != null && !pendingBlocks.isEmpty()) {
            final SortedMap<Long, Collection<Danmaku>> filterData =
                    DanmakuCommentUtils.getDanmakuFilterMap(getDanmakuParams());
            if (filterData != null) {
                for (Danmaku danmaku : pendingBlocks) {
                    // Items are grouped by their time value. A missing bucket becomes a new
                    // CopyOnWriteArrayList and must be put back into the map; the unblock pass
                    // edits only buckets of that type.
                    Collection<Danmaku> collection = filterData.get(danmaku.time);
                    if (collection == null) {
                        collection = new CopyOnWriteArrayList<>();
                    }
                    collection.add(danmaku);
                    filterData.put(danmaku.time, collection);
                }
            }
            // Ids are deduplicated before being added to blocked words. The player then receives
            // the whole blocked-words set as BLOCK_USER, not just the new ids.
            Set<String> blockedDanmakuIds = new HashSet<>();
            for (Danmaku danmaku : pendingBlocks) {
                blockedDanmakuIds.add(danmaku.danmakuId);
            }
            danmakuParams.getBlockedWords().addAll(blockedDanmakuIds);
            getDanmakuService().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_USER,
                    danmakuParams.getBlockedWords().toArray(
                            new String[danmakuParams.getBlockedWords().size()]));
            pushFilterItems(blockedDanmakuIds);
            // Cleared only after every step above so that the next flush does not apply these
            // items again.
            pendingBlocks.clear();
        }

        // 应用取消屏蔽
        if (pendingUnblocks != null && !pendingUnblocks.isEmpty()) {
            final SortedMap<Long, Collection<Danmaku>> filterData =
                    DanmakuCommentUtils.getDanmakuFilterMap(getDanmakuParams());
            if (filterData != null) {
                for (Danmaku danmaku : pendingUnblocks) {
                    Collection<Danmaku> collection = filterData.get(danmaku.time);
                    // Buckets of any other type are left untouched. Iteration walks a snapshot of
                    // the CopyOnWriteArrayList, so removing during the loop does not disturb it;
                    // every entry with a matching id is removed, compared by id rather than by
                    // identity.
                    if (collection instanceof CopyOnWriteArrayList) {
                        for (Danmaku dm : collection) {
                            if (TextUtils.equals(dm.danmakuId, danmaku.danmakuId)) {
                                collection.remove(dm);
                            }
                        }
                    }
                }
            }
            Set<String> unblockedDanmakuIds = new HashSet<>();
            for (Danmaku danmaku : pendingUnblocks) {
                unblockedDanmakuIds.add(danmaku.danmakuId);
            }
            // The remaining set is sent to the player in full, replacing the earlier BLOCK_USER
            // value.
            danmakuParams.getBlockedWords().removeAll(unblockedDanmakuIds);
            getDanmakuService().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_USER,
                    danmakuParams.getBlockedWords().toArray(
                            new String[danmakuParams.getBlockedWords().size()]));
            removeFilterItems(unblockedDanmakuIds);
            pendingUnblocks.clear();
        }
    }

    /**
     * 撤回弹幕（服务端撤回成功后将其从屏幕上屏蔽并标记为已撤回）。
     */
    void recallDanmaku(final Danmaku danmaku, final MsgApiCallback<BaseResponse> callback) {
        // The request carries the account access key, the current cid (0 when it cannot be
        // resolved) and the item's userHash.
        final DanmakuApiService service =
                ServiceFactory.createService(DanmakuApiService.class);

        service.recall(BiliAccount.getInstance(context).getAccessKey(),
                String.valueOf(getCurrentCid()), String.valueOf(danmaku.userHash))
                .enqueue(new MsgApiCallback<BaseResponse>() {
                    @Override
                    public boolean isCancel() {
                        return context == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        // The on-screen block and the recalled flag are applied only when a
                        // danmaku service exists, but the caller's callback runs in both cases.
                        if (getDanmakuService() != null) {
                            getDanmakuService().setDanmakuOption(
                                    IDanmakuPlayer.DanmakuOptionName.BLOCK_DANMAKU_ON_SCREEN, new Danmaku[]{danmaku});
                            DanmakuCommentUtils.setRecalled(danmaku, true);
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    // ===== 内部：同步到关键词屏蔽管理 =====

    private void pushFilterItems(Set<String> blockedDanmakuIds) {
        // The list can be null (no context, no ids or a negative user id), and that null is passed
        // on to addKeywords along with a null batch callback.
        final ArrayList<UserKeywordItem> filterItemList =
                toUserKeywordItems(blockedDanmakuIds);
        if (keywordFilter == null) {
            keywordFilter = new KeywordBlockManager();
        }
        keywordFilter.addKeywords(context, filterItemList,
                (KeywordBlockManager.BatchAddCallback) null);
    }

    private void removeFilterItems(Set<String> unblockedDanmakuIds) {
        if (keywordFilter == null) {
            keywordFilter = new KeywordBlockManager();
        }
        // The raw ids are used as the keyword texts to remove.
        keywordFilter.removeKeywordsByText(context, unblockedDanmakuIds);
    }

    /**
     * Produces one item per id holding the user id, the constant 2 and the id. Example: ids {a, b}
     * with user id 5 give (5, 2, a) and (5, 2, b), in set order. It returns null rather than an
     * empty list when nothing qualifies.
     */
    private ArrayList<UserKeywordItem> toUserKeywordItems(Set<String> blockedDanmakuIds) {
        ArrayList<UserKeywordItem> list = null;
        if (context != null && blockedDanmakuIds != null && !blockedDanmakuIds.isEmpty()) {
            long myUid = BiliAccount.getInstance(context).getMid();
            if (myUid >= 0) {
                list = new ArrayList<>(blockedDanmakuIds.size());
                Iterator<String> it = blockedDanmakuIds.iterator();
                while (it.hasNext()) {
                    list.add(new UserKeywordItem(myUid, 2, it.next()));
                }
            }
        }
        return list;
    }

    /**
     * Falls back to 0 when the player params, video params or resolve params are missing.
     */
    private long getCurrentCid() {
        long cid = 0;
        PlayerParams params = getPlayerParams();
        if (params != null && params.videoParams != null &&
                params.videoParams.resolveParams != null) {
            cid = params.videoParams.resolveParams.mCid;
        }
        return cid;
    }

    // ===== 服务获取缩写 =====

    private IDanmakuParams getDanmakuParams() {
        return playerHost.getDanmakuParams();
    }

    private PlayerParams getPlayerParams() {
        return playerHost.getPlayerParams();
    }

    private PlayerContext2 getDanmakuService() {
        return playerHost.getDanmakuConfig();
    }
}
