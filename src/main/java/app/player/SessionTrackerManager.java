/*
 * A process-wide registry that maps caller keys to SessionTracker instances and forwards each
 * stage call to the tracker for that key. Every public method goes through getOrCreateTracker, so
 * calling an unknown key creates an unstarted tracker. All of that tracker's reports are skipped
 * until startSession runs. Trackers stay in the map until removeSession is called.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SessionTrackerManager {

    /**
     * The registry is created eagerly when the class loads, so getInstance never returns null.
     */
    private static SessionTrackerManager INSTANCE = new SessionTrackerManager();

    /**
     * The map is keyed by the caller's key. Each tracker generates its own separate session id for
     * the reports.
     */
    private ConcurrentHashMap<String, SessionTracker> sessions;

    private SessionTrackerManager() {
        sessions = new ConcurrentHashMap<>();
    }

    public static SessionTrackerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starting an existing key reuses its tracker. This restarts it only if that tracker has not
     * reached first frame.
     */
    public void startSession(String sessionId, long roomId, boolean isReplay, int playerSource) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.start(roomId, isReplay, playerSource);
        }
    }

    public void reportWillRequestPlayInfo(String sessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportWillRequestPlayInfo();
        }
    }

    /**
     * room is passed to the tracker as its source, which ends up in the extra slot.
     */
    public void reportDidRequestPlayInfo(String sessionId, int platform, String room) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportDidRequestPlayInfo(platform, room);
        }
    }

    public void reportWillLoadPlayerView(String sessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportWillLoadPlayerView();
        }
    }

    public void reportDidLoadPlayerView(String sessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportDidLoadPlayerView();
        }
    }

    public void reportWillRequestPlayerUrl(String sessionId, boolean tryHttps) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportWillRequestPlayerUrl(tryHttps);
        }
    }

    public void reportDidRequestPlayerUrl(String sessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportDidRequestPlayerUrl();
        }
    }

    /**
     * The last argument becomes the tracker's liveQuality. A value of "live" lets getTrackingData
     * return data for this key.
     */
    public void reportDidRequestPlayerUrlWithResult(String sessionID, int platform, String room, @Nullable String url, boolean fromHttps, String source) {
        SessionTracker tracker = getOrCreateTracker(sessionID);
        if (tracker != null) {
            tracker.reportDidRequestPlayerUrlWithResult(platform, room, url, fromHttps, source);
        }
    }

    public void reportCtrlWillParsePlayUrl(String sessionId, int status, String url, long timeStamp) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportCtrlWillParsePlayUrl(status, url, timeStamp);
        }
    }

    public void reportWillParsePlayUrl(String sessionId, String url, long timeStamp) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportWillParsePlayUrl(url, timeStamp);
        }
    }

    public void reportDidParsePlayUrl(String sessionId, int platform, String room, String url, long timeStamp) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportDidParsePlayUrl(platform, room, url, timeStamp);
        }
    }

    public void reportDidStartPlayer(String sessionId, long timeStamp) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.reportDidStartPlayer(timeStamp);
        }
    }

    public void recordPlayerMeta(String sessionId, long time, String playerSessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        if (tracker != null) {
            tracker.recordPlayerMeta(time, playerSessionId);
        }
    }

    /**
     * Even this read creates a tracker. Calling it before startSession marks that new tracker as
     * reported, so this key returns "" from then on.
     */
    public String getTrackingData(String sessionId) {
        SessionTracker tracker = getOrCreateTracker(sessionId);
        return tracker == null ? "" : tracker.getTrackingData();
    }

    @Nullable
    private SessionTracker getOrCreateTracker(String sessionId) {
        SessionTracker tracker = null;
        // A null or empty key gets no tracker, so the call is ignored and getTrackingData returns
        // "".
        if (!TextUtils.isEmpty(sessionId)) {
            tracker = sessions.get(sessionId);
            // The get and the put are two separate map operations. Two threads racing on a new id
            // can each create a tracker, but putIfAbsent keeps the first and both use it.
            if (tracker == null) {
                SessionTracker created = new SessionTracker();
                SessionTracker existing = sessions.putIfAbsent(sessionId, created);
                tracker = existing != null ? existing : created;
            }
        }

        return tracker;
    }

    /**
     * Removing a key discards its state, and a later call with the same key starts over with a
     * fresh tracker.
     */
    public void removeSession(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            sessions.remove(sessionId);
        }
    }
}
