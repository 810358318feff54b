package tv.danmaku.bili.ui.splash;

import com.alibaba.fastjson.JSONObject;

/**
 * A splash of the splash list that the ad server sends: what it shows, for how long, where a tap
 * goes, and the ad report's data (sent back as JSON with the splash's events).
 */
public class Splash {
    public static final int TYPE_BD = 1;
    public static final int TYPE_BIRTHDAY = 2;

    public long id;
    /** 0 for a plain splash, else one of the kinds above. */
    public int type;
    /** Seconds it shows. */
    public int duration;
    public String jumpUrl;
    public boolean isAdLoc;
    public boolean isAd;
    public String adCb;
    public long source;
    public long index;
    public String ip;
    public long serverType;
    public long resourceId;
    public long cardIndex;
    public String requestId;
    public String showUrl;
    public String clickUrl;
    public JSONObject extra;

    /** A brand splash, shown with its logo. */
    public boolean isBDSplash() {
        return type == TYPE_BD;
    }

    public boolean isBirthSplash() {
        return type == TYPE_BIRTHDAY;
    }
}
