/*
 * Stand-in for the streaming SDK's streamer base (obfuscated name s): one stream from a source
 * (the camera's encoder or the screen) to the muxer of its output session. No encoder runs here:
 * a streamer keeps whether it is streaming and which output it sends to, and releasing it ends
 * the muxer's tracks, as the encoder's end of stream does (the project's RtmpMuxer then closes its
 * transfer).
 */
package io.lanbevio.sdk.av;

import java.io.IOException;

public abstract class s {
    /** Hears the streamer's failures: the audio input that could not start, and a fatal error. */
    public interface a_2 {
        void a();

        void a(Throwable t);
    }

    protected final a_2 listener;
    private OutputSession output;
    private boolean streaming;
    private boolean released;

    protected s(SessionConfig config, a_2 listener) throws IOException {
        if (!(config instanceof OutputSession)) {
            throw new IOException("no output session");
        }
        this.output = (OutputSession) config;
        this.listener = listener;
    }

    /** Starts sending to the output. */
    public void a() {
        if (released) {
            return;
        }
        streaming = true;
        onStreamingChanged(true);
    }

    /** Whether it is sending. */
    public boolean b() {
        return streaming;
    }

    /** Switches to another output session (a new push address); it sends there once started. */
    public void a(OutputSession output) throws IOException {
        if (released) {
            throw new IOException("streamer released");
        }
        this.output = output;
    }

    public OutputSession getOutput() {
        return output;
    }

    protected void stopStreaming() {
        if (streaming) {
            streaming = false;
            onStreamingChanged(false);
        }
    }

    protected void releaseStreamer() {
        stopStreaming();
        if (!released) {
            released = true;
            output.getMuxer().onTrackReleased(0);
        }
    }

    protected void onStreamingChanged(boolean streaming) {
    }
}
