package tv.danmaku.biliplayer.basic.context;

import com.bilibili.lib.media.resource.MediaResource;

/**
 * The ad that plays before a video: which video and quality it was asked for, its resolved media,
 * whether it may be skipped and repeated, and its state (2 playing, 4 resolved or done, the
 * state in which the player goes on with the video).
 */
public class AdParams {
    public long aid;
    public long cid;
    /** The clip's kind as its season gives it (0: none) and its length. */
    public int type;
    public long duration;
    public String from;
    public int quality;
    public boolean skipable;
    public int repeatType;
    public MediaResource mediaResource;
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPlaying() {
        return state == 2;
    }

    public boolean isPlayable() {
        return mediaResource != null;
    }
}
