/*
 * Remembers in BiliPreferences the id of the last notice the user closed and decides whether a
 * notice should show.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;

import com.bilibili.base.BiliPreferences;

final class NoticePrefs {
    /**
     * Only one id is stored, default -1: id 5 shows until saveClosedNotice(5), and ids of 0 or
     * below never show.
     */
    public static boolean shouldShowNotice(Context context, long id) {
        return id > 0 && loadClosedNotice(context) != id;
    }

    public static void saveClosedNotice(Context context, long id) {
        BiliPreferences.getInstance(context)
                .edit()
                .putLong("PREF_CLOSED_NOTICE_V2", id)
                .apply();
    }

    private static long loadClosedNotice(Context context) {
        return BiliPreferences.getInstance(context).getLong("PREF_CLOSED_NOTICE_V2", -1L);
    }
}
