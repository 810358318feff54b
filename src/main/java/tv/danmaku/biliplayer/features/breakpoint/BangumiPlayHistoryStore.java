/*
 * Keeps per-account play progress for bangumi episodes, mirroring the regular-video store but
 * using BangumiPlayerDBKeyAdapter. save runs limitCurrentUser(150) and then the write on a
 * background task. load queries synchronously for the latest entry whose key combines the current
 * account id with an episode id.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.concurrent.Callable;

import bolts.Task;

class BangumiPlayHistoryStore {
    private PlayerDBStorage<BangumiPlayerDBData> database;
    private Context context;
    private BangumiPlayerDBKeyAdapter keyAdapter;

    public BangumiPlayHistoryStore(Context context) {
        // The application context is kept so this store, which callers create per save, holds no
        // Activity.
        this.context = context.getApplicationContext();
        keyAdapter = new BangumiPlayerDBKeyAdapter(this.context);
        database = new PlayerDBStorage<>(this.context,
                new AccountIdProvider(this.context),
                keyAdapter);
    }

    public void save(final PlayerDBEntity<BangumiPlayerDBData> entity) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Trimming happens before the write in one task, so the entity just saved is never
                // the one trimmed away by a later-ordered call.
                database.limitCurrentUser(150);
                database.save(entity);
                return null;
            }
        });
    }

    @Nullable
    public PlayerDBEntity<BangumiPlayerDBData> load(final long episodeId) {
        // The key is built from the episode id, matching getKey in the adapter, which also uses
        // episodeId rather than a cid.
        return database.queryLatest(BangumiPlayerDBKeyAdapter.buildKey(context, episodeId),
                BangumiPlayerDBData.class);
    }
}
