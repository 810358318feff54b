package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;

/**
 * Moves the danmaku block keywords kept on the device to the signed-in account: the ones kept as a
 * guest, and the user's own that the server doesn't have yet (their id is PENDING_ID, and they
 * stay on the device until an upload takes them).
 */
public final class KeywordMigrationHelper {
    public static final long PENDING_ID = -2024L;

    /**
     * After sign-in, the guest's keywords become the user's pending ones and are uploaded. Signed
     * out, or with none, nothing happens and nothing is called back.
     */
    public static void checkLegacyKeywords(Context context, KeywordBlockManager.BatchAddCallback callback) {
        BiliAccount account = BiliAccount.getInstance(context);
        BaseKeywordList<UserKeywordItem> guest = KeywordPrefs.readGuestKeywordList(context);
        if (!account.isLoggedIn() || guest == null || guest.mKeywordItems == null || guest.mKeywordItems.isEmpty()) {
            return;
        }
        for (UserKeywordItem item : guest.mKeywordItems) {
            item.userMid = account.getMid();
            item.keywordId = PENDING_ID;
        }
        KeywordPrefs.writeUserList(context, KeywordPrefs.localKey(account.getMid()), KeywordPrefs.readLoggedInKeywordList(context), null, guest.mKeywordItems);
        KeywordPrefs.writeUserList(context, KeywordPrefs.localKey(0L), null, null, null);
        uploadKeywords(context, guest.mKeywordItems, callback);
    }

    /** Uploads the user's pending keywords; with none, the batch is done at once. */
    public static void loadAndUploadKeywords(Context context, KeywordBlockManager.BatchAddCallback callback) {
        BaseKeywordList<UserKeywordItem> pending = KeywordPrefs.readLoggedInKeywordList(context);
        if (pending == null || pending.mKeywordItems == null || pending.mKeywordItems.isEmpty()) {
            callback.onBatchDone(0, 0);
        } else {
            uploadKeywords(context, pending.mKeywordItems, callback);
        }
    }

    /** Adds the keywords to the account in order; a batch callback also hears the batch's end. */
    public static void uploadKeywords(Context context, List<UserKeywordItem> items, final KeywordBlockManager.ItemAddCallback callback) {
        new KeywordBlockManager().addKeywords(context, items, callback instanceof KeywordBlockManager.BatchAddCallback
                ? (KeywordBlockManager.BatchAddCallback) callback : new KeywordBlockManager.BatchAddCallback() {
            @Override
            public void onBatchDone(int successCount, int failCount) {
            }

            @Override
            public void onAddSucceeded(UserKeywordItem item) {
                callback.onAddSucceeded(item);
            }

            @Override
            public void onAddFailed(int code, String message, UserKeywordItem item) {
                callback.onAddFailed(code, message, item);
            }
        });
    }

    /** Whether a keyword sync is running; the sync buttons show it. */
    public static final class ObservableBoolean2 {
        private static final ObservableBoolean2 INSTANCE = new ObservableBoolean2();
        private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
        private volatile boolean enabled;

        public static ObservableBoolean2 getInstance() {
            return INSTANCE;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** The listeners hear a change only. */
        public void setEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                for (StateListener listener : listeners) {
                    listener.onStateChanged(enabled);
                }
            }
        }

        public void addListener(StateListener listener) {
            listeners.add(listener);
        }

        public void removeListener(StateListener listener) {
            listeners.remove(listener);
        }

        public interface StateListener {
            void onStateChanged(boolean newState);
        }
    }
}
