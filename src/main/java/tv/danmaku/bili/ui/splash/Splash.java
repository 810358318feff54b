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
    /** The picture it shows; "asset..." for one shipped with the app. */
    public String imageUrl;
    /** 1: labelled as an ad. */
    public int cmMark;
    /** 1: a skip button counts the seconds down. */
    public int skip;
    /** A brand splash's own logo, in place of the app's. */
    public String logoUrl;
    /** A video splash's clip and its size in pixels. */
    public String videoUrl;
    public int videoWidth;
    public int videoHeight;
    /** The row under a floating splash: its text, and the other app that it opens (package, link, button text). */
    public String jumpTip;
    public String appPkg;
    public String appLink;
    public String appTip;

    /** A brand splash, shown with its logo. */
    public boolean isBDSplash() {
        return type == TYPE_BD;
    }

    public boolean isBirthSplash() {
        return type == TYPE_BIRTHDAY;
    }
}
