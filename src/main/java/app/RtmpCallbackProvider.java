package app;

import io.lanbevio.sdk.jni.RTMPAVTransfers;

import tv.danmaku.android.log.BLog;

/**
 * The callback that every RTMP transfer of the streaming engine reports to: its messages go to the
 * app log.
 */
public class RtmpCallbackProvider {
    private static final RTMPAVTransfers.Callback CALLBACK = message -> BLog.i("RTMPAVTransfers", message);

    public static RTMPAVTransfers.Callback getRTMPAVCallback() {
        return CALLBACK;
    }
}
