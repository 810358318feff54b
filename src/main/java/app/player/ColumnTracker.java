package app.player;

import tv.danmaku.android.log.BLog;

/**
 * Stands in for the ad system's banner reports of the column home (a banner's click and its
 * showing, with the ad fields it came with): no ad service is here, so each report goes to the
 * app log.
 */
public final class ColumnTracker {

    private static final String TAG = "ColumnTracker";

    private ColumnTracker() {
    }

    public static void reportClick(boolean isAdLoc, boolean isAd, String adCb, long srcId, int index, String ip,
                                   int serverType, long resourceId, long id) {
        BLog.i(TAG, "banner click: id=" + id + " ad=" + isAd + " adLoc=" + isAdLoc + " src=" + srcId + " index=" + index
                + " resource=" + resourceId + " serverType=" + serverType + " ip=" + ip + " cb=" + adCb);
    }

    public static void reportExposure(boolean isAdLoc, boolean isAd, String adCb, long srcId, int index, String ip,
                                      int serverType, long resourceId, long id, String requestId) {
        BLog.i(TAG, "banner shown: id=" + id + " ad=" + isAd + " adLoc=" + isAdLoc + " src=" + srcId + " index=" + index
                + " resource=" + resourceId + " serverType=" + serverType + " ip=" + ip + " cb=" + adCb
                + " request=" + requestId);
    }
}
