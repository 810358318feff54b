/*
 * Stand-in for the streaming SDK's camera streamer: streams the camera
 * encoder's output to the session's muxer (see Streamer). The encoder counts as encoding while it streams.
 */
package io.lanbevio.sdk.av;

import java.io.IOException;

public class CameraStreamer extends Streamer {
    private final CameraEncoder encoder;
    private FullFrameRect.SCREEN_ROTATION rotation = FullFrameRect.SCREEN_ROTATION.VERTICAL;

    public CameraStreamer(CameraEncoder encoder, SessionConfig config, Listener listener) throws IOException {
        super(config, listener);
        this.encoder = encoder;
    }

    /** The rotation of the picture that is sent. */
    public void setRotation(FullFrameRect.SCREEN_ROTATION rotation) {
        this.rotation = rotation;
    }

    public FullFrameRect.SCREEN_ROTATION getRotation() {
        return rotation;
    }

    @Override
    protected void onStreamingChanged(boolean streaming) {
        encoder.setEncoding(streaming);
    }
}
