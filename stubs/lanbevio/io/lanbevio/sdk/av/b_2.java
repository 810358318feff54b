/*
 * Stand-in for the streaming SDK's screen streamer (obfuscated name b): streams what a media
 * projection captures to the session's muxer (see Streamer). Nothing is captured here.
 */
package io.lanbevio.sdk.av;

import android.media.projection.MediaProjection;

import java.io.IOException;

public class b_2 extends Streamer {
    private final MediaProjection projection;

    public b_2(SessionConfig config, MediaProjection projection, Listener listener) throws IOException {
        super(config, listener);
        this.projection = projection;
    }

    /** Sends to another output session at once. */
    public void b(OutputSession output) throws IOException {
        setOutput(output);
    }

    /** Stops sending. */
    public void c() {
        stopStreaming();
    }

    /** Starts sending again on the output that became ready. */
    public void d() {
        start();
    }

    /** Stops sending after a failure or when it is left inactive. */
    public void e() {
        stopStreaming();
    }

    /** Releases the streamer after a failure. */
    public void f() {
        releaseStreamer();
    }

    /** Releases the streamer after a stop. */
    public void g() {
        releaseStreamer();
    }
}
