package app.player;

/**
 * One playback report of IjkPlayerTracker (it copies its fields here after each event and hands
 * the object to its PlayerEventHandler): event, session, network, video, codec and buffering figures
 * under the tracker's own field names.
 */
public class TrackerEntity {
    public int event;
    public int mode;
    public long cid;
    public String session;
    public long timeOfSession;
    public long timeOfVideo;
    public int error;
    public long timeOfEvent;
    public long seekTo;
    public String host;
    public int httpCode;
    public long httpOffset;
    public String ip;
    public int networkType;
    public String url;
    public long duration;
    public long bitrate;
    public String fps;
    public int width;
    public int height;
    public String vcodec;
    public String vcodecDecoder;
    public String acodec;
    public int seekDiff;
    public int extraFlag;
    public String extraString;
    public long extraCount;
    public long contentLength;
    public long fileSize;
    public int seekFlag;
    public int retryParse;
    public int firstHttpFail;
    public float vdecFps;
    public float vrenderFps;
    public float dropFrameRate;
    public long tcpSpeed;
    public int enterMode;
    public int hwDecodeErrorCode;
    public float playbackSpeed;
    public String networkSignal;
    public int httpFlag;
    public int httpResult;
    public int firstRenderType;
    public long extraTime;
    public String playerType;
    public String bufferingWaterTest;
    public long cacheDeficitBytes;
    public long cacheCheckCount;
    public long cacheDeficitCount;
    public long cacheCurBitrate;
    public long cacheNetRetry;
    public String unusedTimeB;
    public String mediaType;
    public String curVideoId;
    public int bufferLevel;
    public int bufferCount;
    public int bufferSize;
    public long bufferingVideoCachedDuration;
    public long bufferingAudioCachedDuration;
    public long bufferingVideoCachedBytes;
    public long bufferingAudioCachedBytes;
    public long bufferingVideoCachedPackets;
    public long bufferingAudioCachedPackets;
    public long firstHttpOpenTime;
    public long firstHttpSeekTime;
    public long maxBufCacheTime;
    public long videoPkgDuration;
    public long videoDecodePkgDuration;
    public String cpuName;
}
