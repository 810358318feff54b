/*
 * Reads saved playback progress for a content id from one of two history stores and wraps it in a
 * PlayProgress. Each store is created on first use. A missing record yields a PlayProgress with
 * both fields zero.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.playerdb.basic.PlayerDBEntity;

public class BreakpointProvider {
    private Context appContext;
    private AvPlayHistoryStore accountDb;
    private BangumiPlayHistoryStore guestDb;

    public BreakpointProvider(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Loads from the store held in guestDb, a BangumiPlayHistoryStore, and never returns null.
     */
    @NonNull
    public PlayProgress getBreakpoint(long cid) {
        PlayerDBEntity t = getGuestDb(appContext).load(cid);
        return t != null ? new PlayProgress(t.progress, t.duration) : new PlayProgress();
    }

    @NonNull
    public PlayProgress getLocalBreakpoint(long cid) {
        PlayerDBEntity t = getAccountDb(appContext).load(cid);
        return t != null ? new PlayProgress(t.progress, t.duration) : new PlayProgress();
    }

    /**
     * Each store is built once with the application context and reused afterwards. The two getters
     * each keep their own instance.
     */
    private AvPlayHistoryStore getAccountDb(Context context) {
        if (accountDb == null) {
            accountDb = new AvPlayHistoryStore(context);
        }

        return accountDb;
    }

    private BangumiPlayHistoryStore getGuestDb(Context context) {
        if (guestDb == null) {
            guestDb = new BangumiPlayHistoryStore(context);
        }

        return guestDb;
    }
}
