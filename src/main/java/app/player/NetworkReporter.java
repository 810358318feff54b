/*
 * Collects network-change and connection events for a live stream into named reports tagged with
 * session details, through one lazily created shared instance. start clears earlier state and
 * records a room id, a millisecond start time, the two URL arguments and a user-agent string built
 * from the app name and build number. reportNetworkChange names an event from a status and
 * remembers that status. reportConnectionResult names its event from the remembered status plus a
 * connecting, success or fail code, and a success or fail resets it to 0. Pairs without a name are
 * dropped unreported.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.api.BiliConfig;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;

/**
 * 直播网络质量监控
 */
public class NetworkReporter {
    private static final String TAG = NetworkReporter.class.getSimpleName();

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object once the field is non-null.
     */
    private static volatile NetworkReporter instance;
    private String roomId, startTime, url, host, userAgent;
    /**
     * Last status given to reportNetworkChange; 0 after reset and after a finished connection
     * attempt, and the key that picks the connect event family.
     */
    private int networkState;

    private NetworkReporter() {
    }

    public static NetworkReporter getInstance() {
        if (instance == null) {
            synchronized (NetworkReporter.class) {
                // Second check under the class lock keeps two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new NetworkReporter();
                }
            }
        }
        return instance;
    }

    public void start(Context context, String roomId, String ffmpegUrl, String url) {
        // Clearing first drops the previous session's remembered network status, so its connection
        // events don't carry over.
        reset();
        this.roomId = roomId;
        this.startTime = String.valueOf(System.currentTimeMillis());
        // The ffmpegUrl argument is kept in url and the url argument in host; report reads them
        // under those names.
        this.url = ffmpegUrl;
        this.host = url;
        this.userAgent = String.format("librtmp/2.3 %s/%s (Android)",
                DialogUtils2.getAppName(context),
                String.valueOf(BiliConfig.getBuildNumber()));
    }

    public void reportStatus(int status) {
        reportNetworkChange(status, "");
    }

    public void reportNetworkChange(int status, String msg) {
        // Stored before the name lookup, so statuses with no event of their own, such as 1, still
        // steer later connection events.
        this.networkState = status;
        String eventName = networkEventName(status);
        if (!TextUtils.isEmpty(eventName))
            report(eventName, msg);
    }

    public void reportConnection(int status) {
        reportConnectionResult(status, "");
    }

    public void reportConnectionResult(int status, String msg) {
        // Example: after reportStatus(4), reportConnection(0) sends live_retry_connect_wt4 and
        // reportConnection(1) sends live_connect_success_wt4; the state then drops to 0 and a
        // further reportConnection(1) sends nothing.
        String eventName = connectEventName(networkState, status);
        if (!TextUtils.isEmpty(eventName))
            report(eventName, msg);

        // a finished attempt (success or fail) clears the network state
        if (1 == status
                || 2 == status)
            networkState = 0;
    }

    /**
     * Statuses 2 to 7 have names; 0, 1 and anything else give an empty name, which callers treat
     * as no event.
     */
    private String networkEventName(int status) {
        String eventName = "";
        switch (status){
            case 4:
                eventName = "live_net_wifi_to_mobile";
                break;
            case 5:
                eventName = "live_net_wifi_to_free_mobile";
                break;
            case 2:
                eventName = "live_net_mobile_to_wifi";
                break;
            case 3:
                eventName = "live_net_free_mobile_to_wifi";
                break;
            case 7:
                eventName = "live_no_net";
                break;
            case 6:
                eventName = "live_package_lose";
                break;
            default:
                break;
        }
        return eventName;
    }

    // status: 0 connecting, 1 success, 2 fail
    private String connectEventName(int networkState, int status) {
        // A network state of 0, 7 or any unlisted value, or a status outside 0 to 2, leaves the
        // name empty.
        String eventName = "";
        switch (networkState) {
            case 4:
                if (0 == status)
                    eventName = "live_retry_connect_wt4";
                else if (1 == status)
                    eventName = "live_connect_success_wt4";
                else if (2 == status)
                    eventName = "live_connect_fail_wt4";
                break;
            case 3:
                if (0 == status)
                    eventName = "live_reconnect_ftw";
                else if (1 == status)
                    eventName = "live_connect_success_ftw";
                else if (2 == status)
                    eventName = "live_connect_fail_ftw";
                break;
            case 2:
                if (0 == status)
                    eventName = "live_reconnect_4tw";
                else if (1 == status)
                    eventName = "live_connect_success_4tw";
                else if (2 == status)
                    eventName = "live_connect_fail_4tw";
                break;
            case 5:
                if (0 == status)
                    eventName = "live_retry_connect_wtf";
                else if (1 == status)
                    eventName = "live_connect_success_wtf";
                else if (2 == status)
                    eventName = "live_connect_fail_wtf";
                break;
            case 6:
                if (0 == status)
                    eventName = "live_reconnect_lose";
                else if (1 == status)
                    eventName = "live_connect_success_lose";
                else if (2 == status)
                    eventName = "live_connect_fail_lose";
                break;
            case 1:
                if (0 == status)
                    eventName = "live_try_connect";
                else if (1 == status)
                    eventName = "live_connect_success";
                else if (2 == status)
                    eventName = "live_connect_fail";
                break;
        }
        return eventName;
    }

    private void reset() {
        roomId = "";
        startTime = "";
        url = "";
        host = "";
        userAgent = "";
        networkState = 0;
    }

    private void report(String eventId, String msg) {
        // Session fields go into builder slots as written: roomId to free status, start time to
        // stream id, host to stream URL, url to stream type, user agent to stream version; arg1 is
        // a fixed string.
        TraceReportTask task = new TraceReportTask.TraceReportTaskBuilder()
                .setFreeStatus(roomId)
                .setStreamId(startTime)
                .setStreamUrl(host)
                .setStreamType(url)
                .setStreamVersion(userAgent)
                .setEventId(eventId)
                .setMsg(msg)
                .setArg1("bilibili")
                .build();
        LiveReportHelper.reportEvent(task);
        Log.i(TAG, task.toString());
    }
}
