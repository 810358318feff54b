/*
 * Holds which player implementation to use and whether the IJK media codec is on. It moves only
 * these two values through JSON, under use_ijk_media_codec and player, and through an Android
 * Parcel.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerCodecConfig implements Parcelable, JsonConvertible {
    /**
     * The parcel stores the ordinals of these constants, so reordering them changes how parcels
     * already written decode.
     */
    public enum Player {
        NONE,
        ANDROID_PLAYER,
        IJK_PLAYER,
        TENCENT_PLAYER,
    }

    public Player player = Player.NONE;

    public int mode = 0;

    public int type = 2;

    public boolean useIjkMediaCodec;

    public PlayerCodecConfig() {

    }

    protected PlayerCodecConfig(Parcel in) {
        int tmpPlayer = in.readInt();
        // -1 marks a null player written by writeToParcel; any other value indexes
        // Player.values().
        this.player = tmpPlayer == -1 ? null : Player.values()[tmpPlayer];
        this.useIjkMediaCodec = in.readByte() != 0;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        useIjkMediaCodec = json.optBoolean("use_ijk_media_codec");
        String play = json.optString("player");
        // A missing or empty player key keeps the current value, which is NONE on a fresh
        // instance; an unrecognised name such as "FOO" falls back to NONE.
        if (!TextUtils.isEmpty(play)) {
            try {
                player = Player.valueOf(play);
            } catch (Exception e) {
                player = Player.NONE;
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("use_ijk_media_codec", useIjkMediaCodec)
                .put("player", player.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order: an int, then a byte.
        dest.writeInt(this.player == null ? -1 : this.player.ordinal());
        dest.writeByte(this.useIjkMediaCodec ? (byte) 1 : (byte) 0);
    }

    public static final Creator<PlayerCodecConfig> CREATOR = new Creator<PlayerCodecConfig>() {
        @Override
        public PlayerCodecConfig createFromParcel(Parcel source) {
            return new PlayerCodecConfig(source);
        }

        @Override
        public PlayerCodecConfig[] newArray(int size) {
            return new PlayerCodecConfig[size];
        }
    };
}
