package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;

import java.util.Collection;
import java.util.List;

import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.GlobalBlockedKeywords;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;

/** Keeps what the keyword API answers and changes in the device's keyword store (KeywordPrefs). */
public final class KeywordFilterSync {

    public static void saveGlobalKeywords(Context context, GlobalBlockedKeywords keywords) {
        KeywordPrefs.write(context, KeywordPrefs.GLOBAL, keywords);
    }

    /** The account's whole list as the server gave it. */
    public static void saveKeywordItems(BaseKeywordList<UserKeywordItem> keywords, Context context) {
        KeywordPrefs.write(context, KeywordPrefs.ACCOUNT, keywords);
    }

    /** Keywords the server took join the front of the account's list. */
    public static void updateKeywordItems(Context context, List<UserKeywordItem> added) {
        KeywordPrefs.writeUserList(context, KeywordPrefs.ACCOUNT, KeywordPrefs.readAccountKeywordList(context), null, added);
    }

    /** Deleted keywords leave the account's list and the user's device-only list. */
    public static void removeKeywordItems(Context context, Collection<UserKeywordItem> removed) {
        KeywordPrefs.writeUserList(context, KeywordPrefs.ACCOUNT, KeywordPrefs.readAccountKeywordList(context), removed, null);
        String local = KeywordPrefs.localKey(BiliAccount.getInstance(context).getMid());
        KeywordPrefs.writeUserList(context, local, KeywordPrefs.readUserList(context, local), removed, null);
    }
}
