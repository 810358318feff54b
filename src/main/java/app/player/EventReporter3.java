/*
 * Builds analytics events from an id and string parameters and sends them through the report
 * manager singleton. Two helpers turn playback and buffering metrics into fixed, ordered parameter
 * lists.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class EventReporter3 {
    private String eventId;
    private String[] params;

    public static EventReporter3 create(@NonNull String id, String... inPar) {
        EventReporter3 reporter = new EventReporter3();
        reporter.eventId = id;
        reporter.params = inPar;
        return reporter;
    }

    public void send() {
        // Parameters are sent in the order they were passed to create.
        InfoEyesManager.getInstance().report(false, eventId, params);
    }

    public static void reportPlayback(
            String apiArea, int apiEntry, String peerIp, String
            REMOTE_IP, long resourceCode, long resourceSize, int resourceFormat, long transferCost,
            long QoSTotalCost, long SDK_version, long ownnerUid, boolean isP2P, int p2PType, long
                    p2P_speed, String block_id, int P2PServerID, int transferByteFlux, boolean isHd
    ) {
        create("001173",
                Uri.encode(apiArea),
                String.valueOf(apiEntry),
                sanitizeNumber(peerIp),
                sanitizeNumber(REMOTE_IP),
                String.valueOf(resourceCode),
                String.valueOf(resourceSize),
                String.valueOf(resourceFormat),
                String.valueOf(transferCost),
                String.valueOf(QoSTotalCost),
                String.valueOf(SDK_version),
                String.valueOf(ownnerUid),
                isP2P ? "1" : "2",
                String.valueOf(p2PType),
                String.valueOf(p2P_speed),
                block_id,
                String.valueOf(P2PServerID),
                String.valueOf(transferByteFlux),
                isHd ? "1" : "2"
        ).send();
    }

    public static void reportBuffering(
            int apiEntry, int resourceFormat, int reSolution, int
            speed, String session_id, long available_bandwidth, long transferCost, String rc, int resourceCode, long
            resourceSize) {
        // The payload order differs from the parameter order: rc comes before resourceCode, then
        // transferCost, then resourceSize.
        create("001172",
                String.valueOf(apiEntry),
                String.valueOf(resourceFormat),
                String.valueOf(reSolution),
                String.valueOf(speed),
                session_id,
                String.valueOf(available_bandwidth),
                rc,
                String.valueOf(resourceCode),
                String.valueOf(transferCost),
                String.valueOf(resourceSize)
        ).send();
    }

    /**
     * Keeps only an optionally negative run of digits: null gives "", "-42" stays, "-" and "12a"
     * become "", and "" stays "".
     */
    private static String sanitizeNumber(String in) {
        if (in == null) in = "";
        if (in.length() > 1 && in.charAt(0) == '-' && TextUtils.isDigitsOnly(in.substring(1))) {

        } else if (!TextUtils.isDigitsOnly(in)) {
            in = "";
        }
        return in;
    }
}
