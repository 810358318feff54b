/*
 * Records whether videos have been played by looking up per-cid keys in the player's breakpoint
 * database. The constructor wires one storage instance to an account user id provider and the key
 * adapter, and every query builds its key from the application context and a cid. The async
 * methods run the same lookups on a background Task and write the answer into each page's
 * mAlreadyPlayed flag, so callers read the flag after the task completes.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.AccountUserIdProvider;
import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.Collection;
import java.util.concurrent.Callable;

import bolts.Task;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.biliplayer.features.breakpoint.AvPlayerDBData;
import tv.danmaku.biliplayer.features.breakpoint.AvPlayerDBKeyAdapter;

/**
 * PlayProgressStore，用于播放进度存储读取
 */
public class PlayProgressStore {
    /**
     * Holds the application context, so the store keeps no reference to whichever Activity was
     * passed in.
     */
    private Context appContext;

    private PlayerDBStorage<AvPlayerDBData> playerDb;
    private AvPlayerDBKeyAdapter breakpointHelper;

    public PlayProgressStore(Context context) {
        appContext = context.getApplicationContext();

        // AvPlayerDBKeyAdapter，播放器key建立工作类
        breakpointHelper = new AvPlayerDBKeyAdapter(appContext);

        // PlayerDBStorage，播放器数据库存取类
        playerDb = new PlayerDBStorage<>(appContext, new AccountUserIdProvider(appContext),
                breakpointHelper);
    }

    /**
     * 是否已播放
     *
     * @param cid 视频cid
     * @return 是否已播放
     */
    public boolean isPlayed(long cid) {
        String key = AvPlayerDBKeyAdapter.buildKey(appContext, cid);
        // Only the existence of a record counts; the stored progress is not inspected, so any
        // saved entry for the cid means played.
        boolean played = playerDb.exists(key);

        return played;
    }

    @Nullable
    public PlayerDBEntity<AvPlayerDBData> getPlayerData(long cid) {
        // Returns the newest record for the cid as AvPlayerDBData; the result may be null, e.g.
        // when nothing was ever stored for that cid.
        return playerDb.queryLatest(
                AvPlayerDBKeyAdapter.buildKey(appContext, cid), AvPlayerDBData.class);
    }

    /**
     * 查询某个page 是否被播放过,可以异步任务中执行
     *
     * @param page 需要检测是否播放过page页面
     * @return 异步任务，page为null时返回null
     */
    @Nullable
    public Task<Void> checkPageAsync(final BiliVideoDetail.Page page) {
        if (page != null) {
            return Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    // The lookup runs and the flag is written on the background thread, so readers
                    // should wait for the returned task before checking mAlreadyPlayed; the task's
                    // result is always null.
                    page.mAlreadyPlayed = isPlayed(page.mCid);
                    return null;
                }
            });
        }
        return null;
    }

    /**
     * 查询所有分p是否播放过
     *
     * @param videoDetail 视频详情
     * @return 异步任务，分p列表为null时返回null
     */
    @Nullable
    public Task<Void> loadPagesPlayedAsync(final BiliVideoDetail videoDetail) {
        // Only the page list is null-checked; videoDetail itself is dereferenced here and must not
        // be null.
        if (videoDetail.mPageList != null) {
            return Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    markPagesPlayed(videoDetail.mPageList);
                    return null;
                }
            });
        }
        return null;
    }

    /**
     * 更新pages的已播放标志
     *
     * @param pages 视频分p
     */
    public void markPagesPlayed(Collection<BiliVideoDetail.Page> pages) {
        // 遍历分p，更新是否被播放标志位
        for (BiliVideoDetail.Page page : pages) {
            // One database lookup per page, on whatever thread calls this; loadPagesPlayedAsync is
            // the way to run this loop off the caller's thread.
            page.mAlreadyPlayed = isPlayed(page.mCid);
        }
    }
}
