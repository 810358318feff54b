package com.bilibili.norraria.blps.playerwrapper.context;

import android.os.Parcel;

/**
 * The video player's resolve params with what a live play adds: a live room ("live") or its
 * round play of uploaded videos ("vupload"), and the live delay that the engine is given.
 */
public class ResolveResourceParams extends tv.danmaku.biliplayer.basic.context.ResolveResourceParams {
    public int mLiveDelayTime;
    /** Where a round play starts, in seconds into the video. */
    public long mStartPlayTime;

    public ResolveResourceParams() {
    }

    protected ResolveResourceParams(Parcel in) {
        super(in);
        mLiveDelayTime = in.readInt();
        mStartPlayTime = in.readLong();
    }

    public boolean isLive() {
        return "live".equals(mFrom) || isRound();
    }

    public boolean isRound() {
        return "vupload".equals(mFrom);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mLiveDelayTime);
        dest.writeLong(mStartPlayTime);
    }

    public static final Creator<ResolveResourceParams> CREATOR = new Creator<ResolveResourceParams>() {
        @Override
        public ResolveResourceParams createFromParcel(Parcel in) {
            return new ResolveResourceParams(in);
        }

        @Override
        public ResolveResourceParams[] newArray(int size) {
            return new ResolveResourceParams[size];
        }
    };
}
