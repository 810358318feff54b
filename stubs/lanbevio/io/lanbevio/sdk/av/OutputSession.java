/*
 * Stand-in for the streaming SDK's output session: the session config of one
 * stream, built by its Builder from the push address, frame rate and version, with the video
 * size, bitrate, audio rate and flags; it owns the RTMP muxer (getMuxer()) that sends to that address.
 * No camera or encoder is here: the muxer is the project's own RtmpMuxer.
 */
package io.lanbevio.sdk.av;

import android.content.Context;

import java.io.File;

public class OutputSession extends SessionConfig {
    private final RtmpMuxer muxer;
    private final int width;
    private final int height;
    private int videoBitrate;
    private final int audioSampleRate;
    private final boolean landscapeRotation;
    private File cacheDir;

    private OutputSession(Builder builder) {
        muxer = RtmpMuxer.create(builder.url, Muxer.FORMAT.RTMP, builder.frameRate, 0);
        width = builder.width;
        height = builder.height;
        videoBitrate = builder.videoBitrate;
        audioSampleRate = builder.audioSampleRate;
        landscapeRotation = builder.landscapeRotation;
    }

    /** The muxer that sends this session's stream. */
    public Muxer getMuxer() {
        return muxer;
    }

    /** Where the session keeps its temporary files. */
    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Whether the picture follows the device's rotation. */
    public boolean isLandscapeRotation() {
        return landscapeRotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Changes the video bitrate (bits per second) of the stream. */
    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public static class Builder {
        private final String url;
        private final double frameRate;
        private final int versionCode;
        private float density;
        private String title;
        private String description;
        private int videoBitrate;
        private int audioSampleRate;
        private boolean landscapeRotation;
        private boolean adaptiveBitrate;
        private int width;
        private int height;
        private Context context;

        public Builder(String url, int frameRate, int versionCode) {
            this.url = url;
            this.frameRate = frameRate;
            this.versionCode = versionCode;
        }

        public Builder setDensity(float density) {
            this.density = density;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setAudioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
            return this;
        }

        public Builder setLandscapeRotation(boolean landscapeRotation) {
            this.landscapeRotation = landscapeRotation;
            return this;
        }

        public Builder setAdaptiveBitrate(boolean adaptiveBitrate) {
            this.adaptiveBitrate = adaptiveBitrate;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OutputSession build() {
            return new OutputSession(this);
        }
    }
}
