/*
 * Stand-in for the streaming SDK's encoded video packet (under the name the RTMP muxer gives it):
 * one H.264 frame, its presentation time and whether it is a key frame.
 */
package io.lanbevio.sdk.av;

public class OfflineTaskManager {
    public final byte[] data;
    public final long presentationTimeUs;
    public final boolean keyFrame;

    public OfflineTaskManager(byte[] data, long presentationTimeUs, boolean keyFrame) {
        this.data = data;
        this.presentationTimeUs = presentationTimeUs;
        this.keyFrame = keyFrame;
    }
}
