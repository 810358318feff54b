package com.bilibili.norraria.blps.playerwrapper.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import tv.danmaku.biliplayer.basic.context.BaseDanmakuParams;

/**
 * What one live or list play needs: the video params, the danmaku params and extra values by key
 * (read and written through ParamsAccessor). It travels as a Parcelable in fragment arguments and
 * intents.
 */
public class PlayerParams implements Parcelable {
    public VideoViewParams videoParams;
    public BaseDanmakuParams danmakuParams;
    public Bundle extras;

    public PlayerParams(VideoViewParams videoParams, BaseDanmakuParams danmakuParams) {
        this.videoParams = videoParams;
        this.danmakuParams = danmakuParams;
        this.extras = new Bundle();
    }

    protected PlayerParams(Parcel in) {
        videoParams = in.readParcelable(VideoViewParams.class.getClassLoader());
        danmakuParams = in.readParcelable(BaseDanmakuParams.class.getClassLoader());
        extras = in.readBundle(getClass().getClassLoader());
        if (videoParams == null) {
            videoParams = new VideoViewParams();
        }
        if (extras == null) {
            extras = new Bundle();
        }
    }

    /**
     * A new id for one play (its events are reported under it).
     */
    public static String getSessionId() {
        return UUID.randomUUID().toString();
    }

    private static String session;

    /**
     * The session of the room being opened: one id until resetSessionId (the room closing).
     */
    public static synchronized String getSession() {
        if (session == null) {
            session = getSessionId();
        }
        return session;
    }

    public static synchronized void resetSessionId() {
        session = null;
    }

    /**
     * The played room's id (the resolve params' cid).
     */
    /** A bangumi episode's play. */
    public boolean isEpisode() {
        return videoParams.getResolveParams().isBangumi();
    }

    /** A live room's play, or its round of uploaded videos. */
    public boolean isLive2() {
        String from = videoParams.getResolveParams().mFrom;
        return "live".equals(from) || "vupload".equals(from);
    }

    public long getCid() {
        return videoParams.getResolveParams().mCid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(videoParams, flags);
        dest.writeParcelable(danmakuParams, flags);
        dest.writeBundle(extras);
    }

    public static final Creator<PlayerParams> CREATOR = new Creator<PlayerParams>() {
        @Override
        public PlayerParams createFromParcel(Parcel in) {
            return new PlayerParams(in);
        }

        @Override
        public PlayerParams[] newArray(int size) {
            return new PlayerParams[size];
        }
    };
}
