/*
 * Keeps per-account play progress for regular videos in a PlayerDBStorage keyed by
 * AvPlayerDBKeyAdapter. save hands the entity to a background task that first calls
 * limitCurrentUser(150) and then writes it. load queries on the caller's thread for the latest
 * entry under the key built from the current account id and the given cid.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.concurrent.Callable;

import bolts.Task;

public class AvPlayHistoryStore {
    private PlayerDBStorage<AvPlayerDBData> database;
    private Context context;
    private AvPlayerDBKeyAdapter keyAdapter;

    public AvPlayHistoryStore(Context context) {
        // Holds the application context, so neither the store nor the key adapter built from it
        // keeps a reference to a caller's Activity.
        this.context = context.getApplicationContext();
        keyAdapter = new AvPlayerDBKeyAdapter(this.context);
        database = new PlayerDBStorage<>(this.context,
                new AccountIdProvider(this.context),
                keyAdapter);
    }

    public void save(final PlayerDBEntity<AvPlayerDBData> entity) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The limit is applied before the write, inside the same background task, so the
                // two steps never run out of order.
                database.limitCurrentUser(150);
                database.save(entity);
                return null;
            }
        });
    }

    @Nullable
    public PlayerDBEntity<AvPlayerDBData> load(final long cid) {
        // Unlike save, this runs on the calling thread, so a load issued just after save may not
        // yet see the new entry.
        return database.queryLatest(AvPlayerDBKeyAdapter.buildKey(context, cid),
                AvPlayerDBData.class);
    }
}
