/*
 * Stand-in for the streaming SDK's streamer base: one stream from a source
 * (the camera's encoder or the screen) to the muxer of its output session. No encoder runs here:
 * a streamer keeps whether it is streaming and which output it sends to, and releasing it ends
 * the muxer's tracks, as the encoder's end of stream does (the project's RtmpMuxer then closes its
 * transfer).
 */
package io.lanbevio.sdk.av;

import java.io.IOException;

public abstract class Streamer {
    /** Hears the streamer's failures: the audio input that could not start, and a fatal error. */
    public interface Listener {
        void onAudioInitFailed();

        void onError(Throwable t);
    }

    protected final Listener listener;
    private OutputSession output;
    private boolean streaming;
    private boolean released;

    protected Streamer(SessionConfig config, Listener listener) throws IOException {
        if (!(config instanceof OutputSession)) {
            throw new IOException("no output session");
        }
        this.output = (OutputSession) config;
        this.listener = listener;
    }

    /** Starts sending to the output. */
    public void start() {
        if (released) {
            return;
        }
        streaming = true;
        onStreamingChanged(true);
    }

    /** Whether it is sending. */
    public boolean isStreaming() {
        return streaming;
    }

    /** Switches to another output session (a new push address); it sends there once started. */
    public void setOutput(OutputSession output) throws IOException {
        if (released) {
            throw new IOException("streamer released");
        }
        this.output = output;
    }

    public OutputSession getOutput() {
        return output;
    }

    /** Stops sending. */
    public void stop() {
        if (streaming) {
            streaming = false;
            onStreamingChanged(false);
        }
    }

    /** Stops sending after a failure, or when it is left inactive. */
    public void stopOnError() {
        stop();
    }

    /** Releases the streamer after a stop. */
    public void release() {
        stop();
        if (!released) {
            released = true;
            output.getMuxer().onTrackReleased(0);
        }
    }

    /** Releases the streamer after a failure. */
    public void releaseOnError() {
        release();
    }

    protected void onStreamingChanged(boolean streaming) {
    }
}
