package tv.danmaku.biliplayer.basic.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import tv.danmaku.biliplayer.context.base.DanmakuParams;

/**
 * Everything that one play needs: the video params, the danmaku params and extra values by key
 * (read through ParamsBundle). It travels as a Parcelable in saved state and fragment arguments.
 */
public class PlayerParams implements Parcelable {
    public VideoViewParams videoParams;
    public BaseDanmakuParams danmakuParams;
    /** One danmaku page params slot for each page of the video (the playlist player sizes it). */
    public BaseDanmakuPageParams[] pageParamsArray;
    public Bundle extras;
    /** A preview's stand-in length (ms) that the player reports instead of the media's; 0 for none (PlayerContext2.setFakeDuration). */
    public long playerDuration;

    public PlayerParams() {
        this(new VideoViewParams(), new DanmakuParams());
    }

    public PlayerParams(VideoViewParams videoParams, BaseDanmakuParams danmakuParams) {
        this.videoParams = videoParams;
        this.danmakuParams = danmakuParams;
        this.extras = new Bundle();
    }

    public boolean isEpisode() {
        return videoParams.getResolveParams().isBangumi();
    }

    /** Whether the danmaku document came from the new interface (the resolver's "new_danmaku"). */
    public boolean isNewDanmaku() {
        tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore danmaku = danmakuParams.getDanmaku();
        return danmaku != null && Boolean.TRUE.equals(danmaku.getProperty("new_danmaku"));
    }

    public boolean isPrevueSection() {
        return videoParams.getResolveParams().mIsPrevueSection;
    }

    public String getSectionTitle() {
        return videoParams.getResolveParams().mSectionTitle;
    }

    public boolean isSixMinPreview() {
        return videoParams.getResolveParams().mIs6MinPreview;
    }

    public long getAvid() {
        return videoParams.getResolveParams().mAvid;
    }

    public long getCid() {
        return videoParams.getResolveParams().mCid;
    }

    /** Params of the feed's inline player: its builder (PlayerParamsBuilder) marks them with the inline start time. */
    public boolean isInlineMode() {
        return extras.containsKey("inline_start_time");
    }

    public boolean hasVideo() {
        return videoParams.getMediaResource() != null;
    }

    /** The page's danmaku view, as its danmaku answer gives it, into the danmaku params: its mask and subtitles. */
    public void applyPageParams(BaseDanmakuPageParams page) {
        danmakuParams.setMaskParams(page.getMaskParams());
        danmakuParams.setSubtitleParams(page.getSubtitleParams());
    }

    public <T> T getValue(String key, T defValue) {
        return ParamsBundle.fromParams(this).getValue(key, defValue);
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
