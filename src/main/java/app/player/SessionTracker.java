/*
 * Tracks the start-up timeline of one live-room session and reports each stage as a
 * SessionEventReport while also filling a FirstFrameReport with stage times. start creates the
 * session and its id. Each later stage stores its own time, measures elapsedMs from the previous
 * stage's stored time and totalMs from realStartTime, and drops its report when those values are
 * inconsistent. reportDidStartPlayer sets hasFirstFrame, which blocks every further report and any
 * restart. getTrackingData hands out the FirstFrameReport JSON once.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Locale;

import tv.danmaku.android.log.BLog;

public class SessionTracker {
    /**
     * This flag is never reset, so once the first frame is seen this instance is finished.
     */
    private boolean hasFirstFrame = false;

    @Nullable
    private String sessionId;
    /**
     * This is the elapsedRealtime base for every totalMs. A value of 0 means start never ran,
     * which makes shouldSkipReport block all stages.
     */
    private long realStartTime;
    private boolean isReplay;
    private long roomId;
    private int playerSource;
    private int parseStatus;
    @Nullable
    private String playUrl;
    /**
     * Each stage time is the baseline for the next stage. They start at 0 and start does not reset
     * them.
     */
    private long requestPlayInfoTime;
    private long didRequestPlayInfoTime;
    private long willLoadViewTime;
    private long didLoadViewTime;
    private long willRequestUrlTime;
    private long didRequestUrlTime;
    private long ctrlWillParseTime;
    private long willParseTime;
    private long didParseTime;
    /**
     * This flag is reported as the isHttps slot from the parse stages onward, and it also lets
     * getTrackingData return data.
     */
    private boolean playerUrlRequested = false;
    /**
     * The flag is sticky: once a ctrl-parse status above 1 is seen it stays true for the session.
     */
    private boolean hasMultiPlayUrl;
    @Nullable
    private FirstFrameReport trackerInfo;
    private boolean hasReported;
    /**
     * This is set only by reportDidRequestPlayerUrlWithResult. A value of "live" lets
     * getTrackingData return data.
     */
    private String reportTag;

    public SessionTracker() {

    }

    public void start(long roomId, boolean isReplay, int playerSource) {
        // A zero room id, or a session that already reached first frame, cannot be started. A
        // second start before first frame replaces the id, the start time and trackerInfo.
        if (roomId == 0 || hasFirstFrame) return;

        this.roomId = roomId;
        this.realStartTime = SystemClock.elapsedRealtime();
        // The id is the MD5 of the device seed concatenated with the start time, so restarts
        // produce different ids.
        this.sessionId = Md5Util.md5(String.format(Locale.US, "%s%s", getSessionSeed(), String.valueOf(realStartTime)));

        this.playerSource = playerSource;
        this.isReplay = isReplay;
        // The replay flag is sent in the isHttps slot and the player source in the playerType
        // slot.
        new SessionEventReport.Builder().
                setSessionId(sessionId).
                setEventName("BBLIVE_DETAIL_SESSION_DETAIL_INIT").
                setTimestamp(System.currentTimeMillis()).
                setRoomId(this.roomId).
                setIsHttps(isReplay ? 1 : 0).setPlayerType(playerSource).build().report();

        // trackerInfo is recreated here, so stage times recorded before a restart are dropped from
        // the tracking data.
        trackerInfo = new FirstFrameReport();
        trackerInfo.roomInitStartTime = realStartTime;
        trackerInfo.jumpFrom = this.playerSource;
    }

    public void reportWillRequestPlayInfo() {
        if (shouldSkipReport()) return;
        // The stage time is stored before the report checks run, so it moves even when the report
        // is dropped.
        requestPlayInfoTime = SystemClock.elapsedRealtime();
        long elapsedMs = requestPlayInfoTime - realStartTime;
        if (elapsedMs >= 0 && !TextUtils.isEmpty(sessionId)) {
            new SessionEventReport.Builder().
                    setSessionId(sessionId).
                    setEventName("BBLIVE_DETAIL_SESSION_WILL_REQUEST_PLAYINFO").
                    setTimestamp(System.currentTimeMillis()).
                    setRoomId(roomId).
                    setNetworkType(1).
                    setElapsedMs(elapsedMs).
                    setTotalMs(elapsedMs).
                    setPlayerType(playerSource).build().report();
            if (trackerInfo != null) {
                trackerInfo.roomInitEndTime = requestPlayInfoTime;
            }
        }
    }

    public void reportDidRequestPlayInfo(int platform, String source) {
        if (shouldSkipReport()) return;

        // This is stored before the checks, so a dropped report still becomes the baseline for
        // reportWillLoadPlayerView.
        didRequestPlayInfoTime = SystemClock.elapsedRealtime();
        long elapsedMs = didRequestPlayInfoTime - requestPlayInfoTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = didRequestPlayInfoTime - realStartTime;
        if (totalElapseMs < 0) return;
        // This check rejects a missing previous stage. If requestPlayInfoTime is still 0, elapsed
        // equals the raw clock value (say 50000) while total is 50000 minus realStartTime, which
        // is smaller, so the report is dropped.
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        new SessionEventReport.Builder().
                setSessionId(sessionId).
                setEventName("BBLIVE_DETAIL_SESSION_DID_REQUEST_PLAYINFO").
                setTimestamp(System.currentTimeMillis()).
                setRoomId(roomId).
                setPlatform(platform).
                setExtra(source).
                setNetworkType(1).
                setElapsedMs(elapsedMs).
                setTotalMs(totalElapseMs).
                setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.roomRequestEndTime = didRequestPlayInfoTime;
        }
    }

    public void reportWillLoadPlayerView() {
        if (shouldSkipReport()) return;

        willLoadViewTime = SystemClock.elapsedRealtime();
        // The baseline is the completion of the play-info request.
        long elapsedMs = willLoadViewTime - didRequestPlayInfoTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = willLoadViewTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        new SessionEventReport.Builder().
                setSessionId(sessionId).
                setEventName("BBLIVE_DETAIL_SESSION_WILL_LOAD_PLAYERVIEW").
                setTimestamp(System.currentTimeMillis()).
                setRoomId(roomId).setNetworkType(1).setElapsedMs(elapsedMs).setTotalMs(totalElapseMs).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playViewStartTime = willLoadViewTime;
        }

    }

    public void reportDidLoadPlayerView() {
        if (shouldSkipReport()) return;

        didLoadViewTime = SystemClock.elapsedRealtime();
        // The baseline is willLoadViewTime, so this stage measures only the view load itself.
        long elapsedMs = didLoadViewTime - willLoadViewTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = didLoadViewTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        new SessionEventReport.Builder().
                setSessionId(sessionId).
                setEventName("BBLIVE_DETAIL_SESSION_DID_LOAD_PLAYERVIEW").
                setTimestamp(System.currentTimeMillis()).
                setRoomId(roomId).setElapsedMs(elapsedMs).setTotalMs(totalElapseMs).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playViewLoadedTime = didLoadViewTime;
        }

    }

    /**
     * Only negative elapsed or total values are rejected here. Unlike the neighbouring stages,
     * there is no total-versus-elapsed check.
     */
    public void reportWillRequestPlayerUrl(boolean tryHttps) {
        if (shouldSkipReport()) return;

        willRequestUrlTime = SystemClock.elapsedRealtime();
        long elapsedMs = willRequestUrlTime - didLoadViewTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = willRequestUrlTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (TextUtils.isEmpty(sessionId)) return;
        // The HTTPS attempt is recorded before the report is built. This flag later feeds the
        // isHttps slot and the getTrackingData gate.
        playerUrlRequested = tryHttps;
        new SessionEventReport.Builder().
                setSessionId(sessionId).
                setEventName("BBLIVE_DETAIL_SESSION_WILL_REQUEST_PLAYERURL").
                setTimestamp(System.currentTimeMillis()).
                setRoomId(roomId).
                setNetworkType(1).
                setElapsedMs(elapsedMs).
                setTotalMs(totalElapseMs).
                setIsHttps(tryHttps ? 1 : 0).
                setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playUrlRequestTime = willRequestUrlTime;
        }

    }

    public void reportDidRequestPlayerUrl() {
        if (shouldSkipReport()) return;

        didRequestUrlTime = SystemClock.elapsedRealtime();
        long elapsedMs = didRequestUrlTime - willRequestUrlTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = didRequestUrlTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        // This variant always marks the URL as HTTPS, both in the flag and in the report.
        playerUrlRequested = true;
        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_DID_REQUEST_PLAYERURL")
                .setRoomId(roomId)
                .setTimestamp(System.currentTimeMillis())
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setIsHttps(1).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playUrlResponseTime = didRequestUrlTime;
        }

    }

    /**
     * liveQuality does not appear in the report. It is stored as reportTag after a successful
     * report.
     */
    public void reportDidRequestPlayerUrlWithResult(int platform, String source, @Nullable String url, boolean fromHttps, String liveQuality) {
        if (shouldSkipReport()) return;

        didRequestUrlTime = SystemClock.elapsedRealtime();
        long elapsedMs = didRequestUrlTime - willRequestUrlTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = didRequestUrlTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        // An empty URL drops the report and also leaves playerUrlRequested and reportTag
        // unchanged.
        if (TextUtils.isEmpty(url)) return;
        playerUrlRequested = fromHttps;
        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_DID_REQUEST_PLAYERURL")
                .setRoomId(roomId).setTimestamp(System.currentTimeMillis())
                .setPlatform(platform)
                .setExtra(source)
                .setNetworkType(1)
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setUrl(url)
                .setIsHttps(fromHttps ? 1 : 0).setPlayerType(playerSource).build().report();
        reportTag = liveQuality;
        if (trackerInfo != null) {
            trackerInfo.playUrlResponseTime = didRequestUrlTime;
        }
    }

    /**
     * The parse stages take caller timestamps and subtract elapsedRealtime baselines from them, so
     * callers must pass elapsedRealtime-based values for the differences to mean anything.
     */
    public void reportCtrlWillParsePlayUrl(int status, String url, long timeStamp) {
        if (shouldSkipReport()) return;

        ctrlWillParseTime = timeStamp;
        long elapsedMs = ctrlWillParseTime - didRequestUrlTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = ctrlWillParseTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;

        // Negative statuses are clamped to 0, so -1 becomes 0 and 3 stays 3. The status is sent in
        // the deviceType slot.
        parseStatus = status < 0 ? 0 : status;
        if (!hasMultiPlayUrl && parseStatus > 1) {
            hasMultiPlayUrl = true;
        }

        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_CTRL_WILL_PARSE_PLAYURL")
                .setTimestamp(System.currentTimeMillis())
                .setRoomId(roomId)
                .setDeviceType(parseStatus)
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setUrl(url)
                .setIsHttps(playerUrlRequested ? 1 : 0).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playUrlCtrlTime = timeStamp;
        }
    }

    public void reportWillParsePlayUrl(String url, long timeStamp) {
        if (shouldSkipReport()) return;

        willParseTime = timeStamp;
        long elapsedMs = willParseTime - ctrlWillParseTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = willParseTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        // This tests whether "https" appears anywhere in the URL, not only in the scheme. The
        // result is sent in the networkType slot.
        int tryHttps = !TextUtils.isEmpty(url) && url.contains("https") ? 1 : 0;
        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_WILL_PARSE_PLAYURL")
                .setTimestamp(System.currentTimeMillis())
                .setRoomId(roomId)
                .setDeviceType(parseStatus)
                .setNetworkType(tryHttps)
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setUrl(url)
                .setIsHttps(playerUrlRequested ? 1 : 0).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.cdnConnectTime = timeStamp;
        }

    }

    public void reportDidParsePlayUrl(int platform, String source, String url, long timeStamp) {
        if (shouldSkipReport()) return;

        didParseTime = timeStamp;
        long elapsedMs = didParseTime - willParseTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = didParseTime - realStartTime;
        if (totalElapseMs < 0) return;
        if (totalElapseMs < elapsedMs) return;
        if (TextUtils.isEmpty(sessionId)) return;
        int tryHttps = !TextUtils.isEmpty(url) && url.contains("https") ? 1 : 0;
        // The URL is stored so that reportDidStartPlayer can report it.
        playUrl = url;
        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_DID_PARSE_PLAYURL")
                .setRoomId(roomId)
                .setTimestamp(System.currentTimeMillis())
                .setDeviceType(parseStatus)
                .setPlatform(platform)
                .setExtra(source)
                .setNetworkType(tryHttps)
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setUrl(url)
                .setIsHttps(playerUrlRequested ? 1 : 0).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.playUrlParsedTime = didParseTime;
        }
    }

    public void reportDidStartPlayer(long timeStamp) {
        if (shouldSkipReport()) return;
        // This is set before the checks, so the session ends even if this report is dropped.
        hasFirstFrame = true;

        long elapsedMs = timeStamp - didParseTime;
        if (elapsedMs < 0) return;
        long totalElapseMs = timeStamp - realStartTime;
        if (totalElapseMs < 0) return;
        if (TextUtils.isEmpty(sessionId)) return;
        new SessionEventReport.Builder().
                setSessionId(sessionId)
                .setEventName("BBLIVE_DETAIL_SESSION_DID_START_PLAYER")
                .setTimestamp(System.currentTimeMillis())
                .setRoomId(roomId)
                .setElapsedMs(elapsedMs)
                .setTotalMs(totalElapseMs)
                .setUrl(playUrl)
                .setIsHttps(playerUrlRequested ? 1 : 0).setPlayerType(playerSource).build().report();
        if (trackerInfo != null) {
            trackerInfo.firstFrameTime = timeStamp;

        }
    }

    public void recordPlayerMeta(long time, String sessionId) {
        if (shouldSkipReport()) return;
        if (trackerInfo != null) {
            // The metadata is recorded only before first frame and only while trackerInfo exists.
            trackerInfo.ijkInitTime = time;
            trackerInfo.sessionId = sessionId;
        }
    }

    public String getTrackingData() {
        // This method answers only once. The first call marks the session as reported even when it
        // returns "", so later calls always return "".
        if (hasReported) return "";
        hasReported = true;
        // Data is returned only if the URL result was tagged "live" or the URL was requested or
        // flagged as HTTPS, and start has created trackerInfo.
        if (("live".equals(reportTag) || playerUrlRequested) && trackerInfo != null) {
            trackerInfo.setFirstFrameState(isReplay, hasMultiPlayUrl);
            return trackerInfo.toJson();
        }

        return "";

    }

    /**
     * This gate is shared by every stage. It blocks reports before start, for a zero room id, and
     * after first frame.
     */
    private boolean shouldSkipReport() {
        if (TextUtils.isEmpty(sessionId)) {
            BLog.d("LiveVideoUpSessionTrackerHandler", "session id is empty, don't report");
            return true;
        }
        if (roomId == 0) {
            BLog.d("LiveVideoUpSessionTrackerHandler", "room id is 0, don't report");
            return true;
        }
        if (realStartTime == 0) {
            BLog.d("LiveVideoUpSessionTrackerHandler", "real start time is 0L , don't report");
            return true;
        }
        if (hasFirstFrame) {
            BLog.d("LiveVideoUpSessionTrackerHandler", "has get first frame, don't report");
            return true;
        }

        return false;
    }

    /**
     * The device buvid seeds the session id, together with the start time.
     */
    private String getSessionSeed() {
        return EnvironmentPrefs.getInstance().getBuvid();
    }
}
