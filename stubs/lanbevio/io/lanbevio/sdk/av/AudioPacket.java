/*
 * Stand-in for the streaming SDK's encoded audio packet: a copy of one AAC frame and its
 * presentation time, taken from the encoder's output buffer before the buffer goes back.
 */
package io.lanbevio.sdk.av;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class AudioPacket {
    public final byte[] data;
    public final long presentationTimeUs;

    private AudioPacket(byte[] data, long presentationTimeUs) {
        this.data = data;
        this.presentationTimeUs = presentationTimeUs;
    }

    public static AudioPacket create(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        return new AudioPacket(copy(info, buffer), info.presentationTimeUs);
    }

    static byte[] copy(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        ByteBuffer frame = buffer.duplicate();
        frame.position(info.offset);
        frame.limit(info.offset + info.size);
        byte[] data = new byte[info.size];
        frame.get(data);
        return data;
    }
}
