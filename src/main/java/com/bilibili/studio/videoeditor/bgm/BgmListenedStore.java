/*
 * Keeps an in-memory map of Bgm objects by sid, plus a per-account list of sids in shared
 * preferences, stored as comma-terminated entries with the newest first. addBgms fills the map,
 * and markListened and unmarkListened edit the stored list. getListenedBgms returns only the
 * stored sids that are found in the map, so addBgms must run first for it to return anything, and
 * clear empties only the map.
 */
package com.bilibili.studio.videoeditor.bgm;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.BiliPreferences;

import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 已听的音频 持久化
 */
public class BgmListenedStore {

    private static final BgmListenedStore sInstance = new BgmListenedStore();

    /**
     * Null until the first addBgms call and again after clear; keys are String.valueOf(sid) so
     * they match the tokens split from preferences.
     */
    private HashMap<String, Bgm> bgmBySid;

    private BgmListenedStore() {
    }

    public static BgmListenedStore getInstance() {
        return sInstance;
    }

    public void addBgms(@Nullable ArrayList<Bgm> bgms) {
        if (bgms == null) {
            return;
        }

        if (bgmBySid == null) {
            bgmBySid = new HashMap<>();
        }
        for (Bgm bgm : bgms) {
            if (bgm != null) {
                bgmBySid.put(String.valueOf(bgm.sid), bgm);
            }
        }
    }

    @NotNull
    public ArrayList<Bgm> getListenedBgms(Context context) {
        // An empty map cannot resolve any stored sid, so preferences are not read.
        if (bgmBySid == null || bgmBySid.size() == 0) {
            return new ArrayList<>();
        }

        String listenedSids = BiliPreferences.getSharedPreferences(context).getString(listenedKey(context), null);
        return sidsToBgms(listenedSids);
    }

    @NotNull
    private ArrayList<Bgm> sidsToBgms(@Nullable String listenedSids) {
        ArrayList<Bgm> list = new ArrayList<>();
        if (TextUtils.isEmpty(listenedSids)) {
            return list;
        }

        // The stored value ends with a comma, and split drops that trailing empty token; sids
        // missing from the map are skipped, keeping the stored order.
        String[] sids = listenedSids.split(",");
        for (String sid : sids) {
            Bgm bgm = bgmBySid.get(sid);
            if (bgm != null) {
                list.add(bgm);
            }
        }
        return list;
    }

    public void markListened(Context context, String sid) {
        String markStr = sid + ",";
        String listenedContent = "";
        String key = listenedKey(context);
        listenedContent = BiliPreferences.getSharedPreferences(context).getString(key, listenedContent);
        if (!TextUtils.isEmpty(listenedContent)) {
            // Prepending a comma lets every entry, the first included, match as ",sid,", so "5,"
            // does not match inside "15,".
            if (("," + listenedContent).contains("," + markStr)) {
                //contains
                if (listenedContent.indexOf(markStr) == 0) {
                    //the first
                    return;
                }
                listenedContent = ("," + listenedContent).replace("," + markStr, ",").substring(1);
            } else {
                // At 50 or more entries the oldest (last) entry is dropped: "1,2,3," becomes
                // "1,2,3" and then "1,2,".
                if (listenedContent.split(",").length >= 50) {
                    listenedContent = listenedContent.substring(0, listenedContent.length() - 1);
                    listenedContent = listenedContent.substring(0, listenedContent.lastIndexOf(",") + 1);
                }
            }
        }


        listenedContent = TextUtils.concat(markStr, listenedContent).toString();
        BiliPreferences.getSharedPreferences(context).edit().putString(key, listenedContent).apply();
    }

    public void unmarkListened(Context context, String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }

        String key = listenedKey(context);

        String listenedContent = BiliPreferences.getSharedPreferences(context).getString(key, "");
        if (!TextUtils.isEmpty(listenedContent)) {
            // Uses the same comma-wrapped match as markListened; an absent sid leaves the string
            // unchanged.
            listenedContent = ("," + listenedContent).replace("," + sid + ",", ",").substring(1);
            BiliPreferences.getSharedPreferences(context).edit().putString(key, listenedContent).apply();
        }
    }

    public void clear() {
        if (bgmBySid != null) {
            bgmBySid.clear();
        }
        bgmBySid = null;
    }

    private String listenedKey(Context context) {
        // Appending the account mid gives each account its own list.
        return "key_bgm_listened_sids" + BiliAccount.getInstance(context).getMid();
    }
}
