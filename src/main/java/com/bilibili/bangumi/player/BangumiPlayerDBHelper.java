/*
 * Looks up bangumi playback records in PlayerDBStorage. The storage is set up with
 * BangumiPlayerDBKeyBuilder and an account id provider. Episode lookups build the "bum:" key for
 * the current account. Season lookups query by type "2" and the "ss:" season key, and return the
 * stored episode id.
 */
package com.bilibili.bangumi.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.AccountUserIdProvider;
import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBStorage;

public class BangumiPlayerDBHelper {
    private PlayerDBStorage<BangumiPlayerDBData> db;
    private BangumiPlayerDBKeyBuilder keyBuilder;
    private Context context;

    public BangumiPlayerDBHelper(Context context) {
        // Keeps the application context, so the helper holds no reference to the possibly
        // shorter-lived context it was given.
        this.context = context.getApplicationContext();
        keyBuilder = new BangumiPlayerDBKeyBuilder(this.context);
        db = new PlayerDBStorage<>(this.context, new AccountUserIdProvider(this.context), keyBuilder);
    }

    public boolean hasEntry(long epId) {
        // The key combines the current account id with the episode id, so the same episode under
        // another account is a different key.
        String key = BangumiPlayerDBKeyBuilder.buildEpisodeKey(context, epId);
        return db.exists(key);
    }

    @Nullable
    public PlayerDBEntity<BangumiPlayerDBData> getEntry(long epId) {
        return db.queryLatest(BangumiPlayerDBKeyBuilder.buildEpisodeKey(context, epId), BangumiPlayerDBData.class);
    }

    public long getEpisodeId(String seasonId) {
        // getTypeKey ignores its argument, so passing null is allowed. The method returns the
        // stored episodeId, or 0 when no record matches the season.
        PlayerDBEntity<BangumiPlayerDBData> entity = db.queryByType(keyBuilder.getTypeKey(null), BangumiPlayerDBKeyBuilder.buildSeasonKey(seasonId), BangumiPlayerDBData.class);
        return entity != null ? entity.data.episodeId : 0;
    }

}
