/*
 * Saves column history entries into a PlayerDBStorage keyed by ColumnDBKeyBuilder. It holds only
 * the application context, so the manager does not keep an Activity alive.
 */
package com.bilibili.app.history.storage.column;

import android.content.Context;

import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.concurrent.Callable;

import bolts.Task;

import tv.danmaku.biliplayer.features.breakpoint.AccountIdProvider;

public class ColumnDBManager {
    private Context appContext;
    private PlayerDBStorage<ColumnDBData> cacheStore;
    private ColumnDBKeyBuilder keyBuilder;

    public ColumnDBManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.keyBuilder = new ColumnDBKeyBuilder(appContext);
        this.cacheStore = new PlayerDBStorage<>(appContext, new AccountIdProvider(appContext), keyBuilder);
    }

    public void save(final PlayerDBEntity<ColumnDBData> entity) {
        // limitCurrentUser(100) and save run in that order on one background task. save returns at
        // once, and the Task, with any failure captured in it, is discarded.
        Task.callInBackground((Callable<Void>) () -> {
            cacheStore.limitCurrentUser(100);
            cacheStore.save(entity);
            return null;
        });
    }
}
