/*
 * Stand-in for the streaming SDK's muxer base: it counts the encoder tracks that are added and
 * finished, keeps the output path and the listener that hears when the stream starts and stops,
 * and cuts the encoders' output into the packets that a subclass sends.
 */
package io.lanbevio.sdk.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class Muxer {
    public enum FORMAT {
        MPEG4, RTMP
    }

    /** Hears when the stream that a connect or publish started is up, and when it stops. */
    public interface Config {
        void onStreamStarted();

        void onStreamStopped();
    }

    /** A video and an audio track. */
    private static final int EXPECTED_TRACKS = 2;

    private final String outputPath;
    private final FORMAT format;
    private double frameRate;
    private int tracksAdded;
    private int tracksFinished;
    private long lastAudioTimeUs = -1;
    protected Config streamListener;

    protected Muxer(String outputPath, FORMAT format) {
        this.outputPath = outputPath;
        this.format = format;
    }

    public String getOutputPath() {
        return outputPath;
    }

    protected void setConfig(Config config) {
        streamListener = config;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    /** Returns the new track's index. */
    public int addTrack(MediaFormat format) {
        if (tracksAdded == EXPECTED_TRACKS) {
            tracksAdded = 0;
            tracksFinished = 0;
        }
        return tracksAdded++;
    }

    protected boolean allTracksAdded() {
        return tracksAdded == EXPECTED_TRACKS;
    }

    protected boolean allTracksFinished() {
        return tracksFinished == EXPECTED_TRACKS;
    }

    public void onTrackReleased(int reasonCode) {
    }

    /** Counts a track as finished at its end-of-stream buffer; the subclass sends the data. */
    public void writeSampleData(MediaCodec codec, int trackIndex, int bufferIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            tracksFinished++;
        }
    }

    public void release() {
        tracksAdded = 0;
        tracksFinished = 0;
        lastAudioTimeUs = -1;
    }

    public abstract void shutdown();

    /** One encoded frame as one packet. */
    protected ArrayList<OfflineTaskManager> createVideoPackets(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        ArrayList<OfflineTaskManager> packets = new ArrayList<>(1);
        packets.add(new OfflineTaskManager(AudioPacket.copy(info, buffer), info.presentationTimeUs,
                (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0));
        return packets;
    }

    /**
     * Whether an audio packet goes out now: a packet older than the last one sent is dropped (the
     * stream's timestamps only go forward).
     */
    protected String retrieveAudioPacketTS(AudioPacket packet) {
        if (packet.presentationTimeUs < lastAudioTimeUs) {
            return "RetrieveAudioPacketTS_DROP";
        }
        lastAudioTimeUs = packet.presentationTimeUs;
        return "RetrieveAudioPacketTS_OK";
    }
}
