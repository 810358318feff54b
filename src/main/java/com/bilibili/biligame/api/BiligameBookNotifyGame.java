/*
 * Carries one game entry that fastjson fills from JSON using the @JSONField key names, and that
 * Android components can pass to one another as a Parcelable. The Parcel constructor and
 * writeToParcel are a pair that must stay in step. Both handle gameBaseId, title, expandedName,
 * icon, gameState and gameType in exactly that order. A field added to one must be added to the
 * other at the same position.
 */
package com.bilibili.biligame.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiligameBookNotifyGame implements Parcelable {
    /**
     * The Android framework uses this to rebuild instances from a Parcel; newArray only allocates,
     * so every slot starts as null.
     */
    public static final Creator<BiligameBookNotifyGame> CREATOR = new Creator<BiligameBookNotifyGame>() {
        @Override
        public BiligameBookNotifyGame createFromParcel(Parcel source) {
            return new BiligameBookNotifyGame(source);
        }

        @Override
        public BiligameBookNotifyGame[] newArray(int size) {
            return new BiligameBookNotifyGame[size];
        }
    };
    public static final int TYPE_OFFICIAL = 1;
    @JSONField(name = "game_base_id")
    public int gameBaseId;
    public String title;
    @JSONField(name = "expanded_name")
    public String expandedName;
    public String icon;
    @JSONField(name = "game_state")
    public String gameState;
    @JSONField(name = "game_type")
    public int gameType;

    public BiligameBookNotifyGame() {
    }

    protected BiligameBookNotifyGame(Parcel in) {
        gameBaseId = in.readInt();
        title = in.readString();
        expandedName = in.readString();
        icon = in.readString();
        gameState = in.readString();
        gameType = in.readInt();
    }

    @Override
    public int describeContents() {
        // Only ints and strings are written and no file descriptors, so no special content flags
        // are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameBaseId);
        dest.writeString(title);
        dest.writeString(expandedName);
        dest.writeString(icon);
        dest.writeString(gameState);
        dest.writeInt(gameType);
    }

    @Override
    public String toString() {
        // expandedName is left out of this text.
        return "BiligameBookNotifyGame{" +
                "gameBaseId=" + gameBaseId +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", gameState='" + gameState + '\'' +
                ", gameType='" + gameType + '\'' +
                '}';
    }
}
