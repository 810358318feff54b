/*
 * Static, process-wide holders shared across pages: an update-game-list string read from intent
 * extras and reset when the web activity is destroyed, and notification messages grouped by id.
 * addNotifyMessage accumulates messages and collectNotifyInfos drains them into a list, with
 * NotifyInfo being Parcelable so the entries can be carried in a Parcel.
 */
package com.bilibili.biligame.web;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import java.util.ArrayList;

public class JavaScriptParams {

    public static String updateGameList = "";
    private static SparseArrayCompat<NotifyInfo> notifyInfos = new SparseArrayCompat<>(0);

    public static void readUpdateGameList(Intent intent) {
        if (intent != null) {
            // Only overwrites when the extra is present, so an intent without it leaves the
            // previous value in place.
            if (intent.hasExtra("update_game_list")) {
                updateGameList = intent.getStringExtra("update_game_list");
            }
        }
    }

    /**
     * 按id缓存通知消息，同一id的消息追加到同一个NotifyInfo中
     */
    public static void addNotifyMessage(int showNotifyId, String msgs) {
        // Creates an entry on first use, and an empty message still registers the id with no list.
        // For example, add(3,"a") then add(3,"b") gives one info with key 3 and messages [a, b],
        // while add(4,"") gives key 4 with null messages.
        NotifyInfo info = notifyInfos.get(showNotifyId);
        if (info == null) {
            info = new NotifyInfo(showNotifyId);
        }
        if (!TextUtils.isEmpty(msgs)) {
            if (info.messages == null) {
                info.messages = new ArrayList<>(1);
            }
            info.messages.add(msgs);
        }
        notifyInfos.put(showNotifyId, info);
    }

    /**
     * Returns null only when the store is empty and extra is null. Otherwise extra comes first,
     * then stored infos in ascending key order; the finally block empties the store on every call,
     * so a second call returns only the extra, or null.
     */
    public static ArrayList<NotifyInfo> collectNotifyInfos(NotifyInfo extra) {
        int size = notifyInfos.size();
        if (size == 0 && extra == null) {
            return null;
        }
        try {
            ArrayList<NotifyInfo> infos = new ArrayList<>(extra == null ? size : (size + 1));
            if (extra != null) {
                infos.add(extra);
            }
            for (int i = 0; i < size; ++i) {
                NotifyInfo info = notifyInfos.valueAt(i);
                if (info != null) {
                    infos.add(info);
                }
            }
            return infos;
        } finally {
            notifyInfos.clear();
        }
    }

    public static void clearUpdateGameList() {
        updateGameList = "";
    }

    public static class NotifyInfo implements Parcelable {
        public static final Creator<NotifyInfo> CREATOR = new Creator<NotifyInfo>() {
            @Override
            public NotifyInfo createFromParcel(Parcel in) {
                return new NotifyInfo(in);
            }

            @Override
            public NotifyInfo[] newArray(int size) {
                return new NotifyInfo[size];
            }
        };

        public final int key;
        public boolean selected;
        public ArrayList<String> messages;
        public byte state;

        public NotifyInfo(int type) {
            this.key = type;
        }

        public NotifyInfo(int type, boolean selected, String message) {
            this.key = type;
            this.selected = selected;
            this.messages = new ArrayList<>(1);
            messages.add(message);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: key, messages, then state.
         */
        protected NotifyInfo(Parcel in) {
            key = in.readInt();
            messages = in.createStringArrayList();
            state = in.readByte();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(key);
            dest.writeStringList(messages);
            dest.writeByte(state);
        }
    }
}
