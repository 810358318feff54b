/*
 * Stand-in for the streaming SDK's native RTMP transport (io.lanbevio.sdk.jni). No native library
 * and no RTMP server can be had here: a connect or publish to an rtmp:// address is taken as
 * started (code 101) and a disconnect as stopped; what is sent is counted, not sent anywhere.
 */
package io.lanbevio.sdk.jni;

import io.lanbevio.sdk.av.AudioPacket;
import io.lanbevio.sdk.av.OfflineTaskManager;

import java.util.ArrayList;

public class RTMPAVTransfers {
    public interface StateListener {
        void onConnectionStarted(int msgId);

        void onConnectionStopped(int reasonCode);

        void onTransferValue(float value);

        void onTransferValue(int code, float value);

        void onTransferEnded();
    }

    /** Told what the transport does, as the native library's log callback is. */
    public interface Callback {
        void onMessage(String message);
    }

    public static class VideoConfig {
        public final byte[] sps;
        public final int spsLength;
        public final byte[] pps;
        public final int ppsLength;

        public VideoConfig(byte[] sps, int spsLength, byte[] pps, int ppsLength) {
            this.sps = sps;
            this.spsLength = spsLength;
            this.pps = pps;
            this.ppsLength = ppsLength;
        }
    }

    public static class Metadata {
        public int width;
        public int height;
        public double frameRate;
        public int sampleRate;
        public String userAgent;
    }

    private final int bufferSize;
    private final Callback callback;
    private StateListener listener;
    private String url;
    private boolean connected;
    private long bytesSent;

    public RTMPAVTransfers(int bufferSize, Callback callback) {
        this.bufferSize = bufferSize;
        this.callback = callback;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(String url) {
        open(url, "connect");
    }

    public void publish(String url) {
        open(url, "publish");
    }

    public void subscribe(String url) {
        open(url, "subscribe");
    }

    private void open(String url, String mode) {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IllegalArgumentException("not an rtmp address: " + url);
        }
        this.url = url;
        connected = true;
        callback.onMessage(mode + " " + url);
        if (listener != null) {
            listener.onConnectionStarted(101);
        }
    }

    public void setMetadata(Metadata metadata) {
        callback.onMessage("metadata " + metadata.width + "x" + metadata.height + " " + metadata.userAgent);
    }

    public void sendVideoConfig(byte[] sps, int spsLength, byte[] pps, int ppsLength) {
        bytesSent += spsLength + ppsLength;
    }

    public void sendAudioConfig(byte[] config) {
        bytesSent += config.length;
    }

    public void setStartTime(long startTimeUs) {
    }

    public void sendVideoPackets(ArrayList<OfflineTaskManager> packets) {
        for (OfflineTaskManager packet : packets) {
            bytesSent += packet.data.length;
        }
    }

    public void sendAudioPacket(AudioPacket packet) {
        bytesSent += packet.data.length;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            callback.onMessage("disconnect " + url + " after " + bytesSent + " bytes");
            if (listener != null) {
                listener.onConnectionStopped(101);
            }
        }
    }

    public void release() {
        listener = null;
    }

    public void destroy() {
        connected = false;
        listener = null;
    }
}
