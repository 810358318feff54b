/*
 * Stand-in for the streaming SDK's screen streamer: streams what a media
 * projection captures to the session's muxer (see Streamer). Nothing is captured here.
 */
package io.lanbevio.sdk.av;

import android.media.projection.MediaProjection;

import java.io.IOException;

public class ScreenStreamer extends Streamer {
    private final MediaProjection projection;

    public ScreenStreamer(SessionConfig config, MediaProjection projection, Listener listener) throws IOException {
        super(config, listener);
        this.projection = projection;
    }

    /** Sends to another output session at once. */
    public void switchOutput(OutputSession output) throws IOException {
        setOutput(output);
    }

    /** Starts sending again on the output that became ready. */
    public void resume() {
        start();
    }
}
