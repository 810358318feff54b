/*
 * Plain data holder for a playback problem report: video identifiers, quality and player details,
 * network and device details, per-segment download measurements, and one nested holder for each
 * error kind (segment, seek, play index, cid, avid). It has no behaviour of its own, so callers
 * fill the public fields directly and read them back. @Keep keeps the class and each nested type
 * from being removed or renamed by code shrinking, so the field names stay as written.
 */
package tv.danmaku.bili.ui.video.feedback;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PlayerFeedbackInfo {
    /**
     * CONNECT_VIDEO_ERROR and the four codes below together number 1 to 5; nothing in this class
     * ties them to errorCode, so callers must keep the two consistent.
     */
    public static final int CONNECT_VIDEO_ERROR = 4;
    /**
     * 错误类型
     */
    public int errorCode;
    /**
     * 当前画质
     */
    public String currentQuality;
    public String type;
    /**
     * 申诉原因
     */
    public String feedbackContent;
    /**
     * 申诉项
     */
    public String feedbackId;
    /**
     * 申诉时间
     */
    public String time;
    public String bssId;
    public long avid;
    /**
     * 分P cid
     */
    public long cid;
    public boolean resolveCdnPlay;
    public String resolveCodecMode;

    /**
     * Null until a caller assigns a list; each element holds one seek measurement.
     */
    public ArrayList<PlayerFeedbackInfo.SeekInfo> segmentSeeks;
    public int segmentConnectTime;
    public String localDns;
    /**
     * segment user agent
     */
    public String segmentUA;

    public static final int AVID_ERROR = 1;
    public static final int CID_ERROR = 2;
    public static final int PLAY_INDEX_ERROR = 3;
    public static final int SEEK_ERROR = 5;
    /**
     * 本地IP
     */
    public String localIp;

    /**
     * WifiMAC
     */
    public String wifiMac;

    public int player;
    public int renderer;

    /**
     * segment ip
     */
    public ArrayList<String> segmentIps;

    /**
     * segment url
     */
    public String segmentUrl;

    /**
     * segment host
     */
    public String segmentHost;

    /**
     * segment type
     */
    public String segmentType;

    /**
     * segment size
     */
    public int segmentSize;
    /**
     * segment speed
     */
    public float segmentSpeed;
    /**
     * segment异常
     */
    public SegmentError segmentError;
    public String episodeFrom;
    public int episodePage;
    public int episodeQuality;
    public int episodeTotalSize;
    public String episodeTitle;

    /**
     * CID异常
     */
    public CidError cidError;
    /**
     * AVID异常
     */
    public AvidError avidError;
    /**
     * SEEK 异常
     */
    public SeekError seekError;
    /**
     * PLAYURLINDEX 异常
     */
    public PlayerIndexError playerIndexError;
    public String playerIndexQuality;
    public int playerIndexSize;
    /**
     * One element of segmentSeeks, holding a speed, an HTTP status and a response time.
     */
    @Keep
    public static class SeekInfo {
        public float seekSpeed;
        public int httpCode;
        public long responseTime;
    }

    /**
     * Only one of the nested error holders is filled by callers as needed; the others stay null by
     * default.
     */
    @Keep
    public static class SegmentError {
        public String errorMsg;
        public int httpCode;
        public long responseTime;
        public String exception;
    }

    @Keep
    public static class SeekError {
        public String errorMsg;
        public int httpCode;
        public long responseTime;
        public String exception;
    }

    @Keep
    public static class PlayerIndexError {
        public int errorIndex;
        public String errorMsg;
    }

    @Keep
    public static class CidError {
        public String errorMsg;
        public String exception;
        public String result;
    }

    @Keep
    public static class AvidError {
        public String errorMsg;
        public int httpCode;
        public int responseCode;
        public String responseMsg;
    }
}
