package tv.danmaku.biliplayer.features.danmaku.filter;

import android.content.Context;
import android.content.SharedPreferences;

import app.player.SharedPrefsStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.GlobalBlockedKeywords;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;

/**
 * The danmaku block keywords kept on the device, as JSON in one preferences file: the global list
 * that the server gives everyone, the account's own list as the server last gave it (with what was
 * added since) and the mid it belongs to, and per mid the keywords kept on this device only (a
 * guest's under mid 0; a signed-in user's that are not on the server yet).
 */
public class KeywordPrefs {
    public static final String GLOBAL = "global";
    public static final String ACCOUNT = "account";
    private static final String ACCOUNT_MID = "account_mid";
    private static final String LOCAL = "local_";

    /** The account's list is fetched only for a signed-in user. */
    public static boolean isUserKeywordSyncEnabled(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /** The global list is fetched while the player's keyword block is on. */
    public static boolean isGlobalKeywordSyncEnabled(Context context) {
        return SharedPrefsStore.getInstance().getBoolean(context, "pref_key_player_enable_keywords_block", true);
    }

    /** The mid whose list is kept under ACCOUNT; 0 when none is. */
    public static long getStoredMid(Context context) {
        return prefs(context).getLong(ACCOUNT_MID, 0L);
    }

    public static GlobalBlockedKeywords readServerKeywordList(Context context) {
        return read(context, GLOBAL, new TypeReference<GlobalBlockedKeywords>() {});
    }

    /** The account's list, when the one kept is the signed-in user's. */
    public static BaseKeywordList<UserKeywordItem> readAccountKeywordList(Context context) {
        BiliAccount account = BiliAccount.getInstance(context);
        return account.isLoggedIn() && account.getMid() == getStoredMid(context) ? readUserList(context, ACCOUNT) : null;
    }

    /** The device-only keywords of the signed-in user (of the guest, signed out). */
    public static BaseKeywordList<UserKeywordItem> readLoggedInKeywordList(Context context) {
        return readUserList(context, localKey(BiliAccount.getInstance(context).getMid()));
    }

    public static BaseKeywordList<UserKeywordItem> readGuestKeywordList(Context context) {
        return readUserList(context, localKey(0L));
    }

    /** The account list's items, never null. */
    public static List<UserKeywordItem> getCachedKeywords(Context context) {
        BaseKeywordList<UserKeywordItem> list = readAccountKeywordList(context);
        return list == null || list.mKeywordItems == null ? new ArrayList<UserKeywordItem>() : list.mKeywordItems;
    }

    /** A sender that the server blocked for the user goes into the account's list. */
    public static void saveUserKeyword(Context context, UserKeywordItem item) {
        List<UserKeywordItem> items = new ArrayList<>();
        items.add(item);
        app.player.KeywordFilterSync.updateKeywordItems(context, items);
    }

    /** Uploaded keywords join the account's list and leave the device-only list. */
    public static void saveAddedKeywords(Context context, List<UserKeywordItem> items) {
        app.player.KeywordFilterSync.updateKeywordItems(context, items);
        writeUserList(context, localKey(BiliAccount.getInstance(context).getMid()), readLoggedInKeywordList(context), items, null);
    }

    /**
     * Writes a user list under the key: the kept list less the removed items (matched by text and
     * type), with the added ones in front.
     */
    public static void writeUserList(Context context, String key, BaseKeywordList<UserKeywordItem> kept,
                                     Collection<UserKeywordItem> removed, Collection<UserKeywordItem> added) {
        BaseKeywordList<UserKeywordItem> list = new BaseKeywordList<>();
        list.mKeywordItems = new ArrayList<>();
        if (added != null) {
            list.mKeywordItems.addAll(added);
        }
        if (kept != null && kept.mKeywordItems != null) {
            for (UserKeywordItem item : kept.mKeywordItems) {
                if (!contains(removed, item) && !contains(added, item)) {
                    list.mKeywordItems.add(item);
                }
            }
        }
        write(context, key, list);
    }

    private static boolean contains(Collection<UserKeywordItem> items, UserKeywordItem item) {
        if (items != null) {
            for (UserKeywordItem other : items) {
                if (other.keywordType == item.keywordType && other.keywordText != null && other.keywordText.equals(item.keywordText)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The key of a mid's device-only keywords (mid 0: the guest's). */
    public static String localKey(long mid) {
        return LOCAL + mid;
    }

    public static BaseKeywordList<UserKeywordItem> readUserList(Context context, String key) {
        return read(context, key, new TypeReference<BaseKeywordList<UserKeywordItem>>() {});
    }

    private static <T> T read(Context context, String key, TypeReference<T> type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    /** Keeps the value as JSON; the account list keeps the signed-in user's mid beside it. */
    public static void write(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, JSON.toJSONString(value));
        if (ACCOUNT.equals(key)) {
            editor.putLong(ACCOUNT_MID, BiliAccount.getInstance(context).getMid());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("danmaku_block_keywords", Context.MODE_PRIVATE);
    }
}
