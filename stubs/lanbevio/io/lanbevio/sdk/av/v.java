/*
 * Stand-in for the streaming SDK's output session (obfuscated name v): the session config of one
 * stream, built by its builder (a_2) from the push address, frame rate and version, with the video
 * size, bitrate, audio rate and flags; it owns the RTMP muxer (a()) that sends to that address.
 * No camera or encoder is here: the muxer is the project's own RtmpMuxer.
 */
package io.lanbevio.sdk.av;

import android.content.Context;

import java.io.File;

public class v extends SessionConfig {
    private final RtmpMuxer muxer;
    private final int width;
    private final int height;
    private int videoBitrate;
    private final int audioSampleRate;
    private final boolean landscapeRotation;
    private File cacheDir;

    private v(a_2 builder) {
        muxer = RtmpMuxer.create(builder.url, Muxer.FORMAT.RTMP, builder.frameRate, 0);
        width = builder.width;
        height = builder.height;
        videoBitrate = builder.videoBitrate;
        audioSampleRate = builder.audioSampleRate;
        landscapeRotation = builder.landscapeRotation;
    }

    /** The muxer that sends this session's stream. */
    public Muxer a() {
        return muxer;
    }

    /** Where the session keeps its temporary files. */
    public void a(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Whether the picture follows the device's rotation. */
    public boolean k() {
        return landscapeRotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Changes the video bitrate (bits per second) of the stream. */
    public void c(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public static class a_2 {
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

        public a_2(String url, int frameRate, int versionCode) {
            this.url = url;
            this.frameRate = frameRate;
            this.versionCode = versionCode;
        }

        public a_2 c(float density) {
            this.density = density;
            return this;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String description) {
            this.description = description;
            return this;
        }

        public a_2 a(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public a_2 b(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
            return this;
        }

        public a_2 a(boolean landscapeRotation) {
            this.landscapeRotation = landscapeRotation;
            return this;
        }

        public a_2 b(boolean adaptiveBitrate) {
            this.adaptiveBitrate = adaptiveBitrate;
            return this;
        }

        public a_2 a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public a_2 a(Context context) {
            this.context = context;
            return this;
        }

        public v a() {
            return new v(this);
        }
    }
}
