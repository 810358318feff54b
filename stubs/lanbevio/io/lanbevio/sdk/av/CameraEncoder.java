/*
 * Stand-in for the streaming SDK's camera encoder: it would open the camera, show its preview in
 * a GLCameraEncoderView and encode the frames for a camera streamer. There is no camera or encoder
 * here: it keeps its session, bitrate, preview view and filter, whether its preview is paused, and
 * whether a streamer is sending its output (state 1, encoding).
 */
package io.lanbevio.sdk.av;

import io.lanbevio.sdk.view.GLCameraEncoderView;

public class CameraEncoder {
    private OutputSession session;
    private final int bitRate;
    private GLCameraEncoderView preview;
    private Object filter;
    private boolean encoding;
    private boolean paused;
    private boolean released;

    public CameraEncoder(OutputSession session, int bitRate) {
        this.session = session;
        this.bitRate = bitRate;
    }

    /** The encoder's state: 0 idle, 1 encoding. */
    public int getState() {
        return encoding ? 1 : 0;
    }

    /** Whether a streamer is sending its output: 1 yes, 0 no. */
    public int getEncodingState() {
        return getState();
    }

    /** Shows the camera's preview in this view. */
    public void setPreviewDisplay(GLCameraEncoderView preview) {
        this.preview = preview;
        preview.setEncoder(this);
    }

    /** Takes another output session (a new push address). */
    public void setSession(OutputSession session) {
        this.session = session;
    }

    /** The filter the frames go through. */
    public void setFilter(Object filter) {
        this.filter = filter;
    }

    /** Pauses the camera's frames. */
    public void pauseFrames() {
        paused = true;
    }

    /** Pauses the preview. */
    public void pausePreview() {
        paused = true;
    }

    /** Resumes the preview. */
    public void resumePreview() {
        paused = false;
    }

    /** Resumes the camera's frames. */
    public void resumeFrames() {
        paused = false;
    }

    /** Stops the preview. */
    public void stopPreview() {
        paused = true;
    }

    /** Releases the camera. */
    public void releaseCamera() {
        released = true;
        preview = null;
    }

    public OutputSession getSession() {
        return session;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isReleased() {
        return released;
    }

    void setEncoding(boolean encoding) {
        this.encoding = encoding;
    }
}
