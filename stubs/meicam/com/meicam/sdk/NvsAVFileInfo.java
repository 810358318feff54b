package com.meicam.sdk;

/** Stand-in (see NvsObject): what the engine reads of a media file: duration, streams, size. */
public class NvsAVFileInfo {
    /** How long a picture (a file without a time line) lasts on a track, in microseconds. */
    static final long PICTURE_DURATION = 4_000_000L;

    final long duration;
    final int audioStreamCount;
    final int width;
    final int height;
    final int rotation;

    NvsAVFileInfo(long duration, int audioStreamCount, int width, int height, int rotation) {
        this.duration = duration;
        this.audioStreamCount = audioStreamCount;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public long getDuration() { return duration; }
    public int getAudioStreamCount() { return audioStreamCount; }
    /** A file with a picture size has one video stream. */
    public int getVideoStreamCount() { return width > 0 && height > 0 ? 1 : 0; }
    public long getAudioStreamDuration(int index) { return index < audioStreamCount ? duration : 0; }
    public NvsSize getVideoStreamDimension(int index) { return new NvsSize(width, height); }
    /** 0, 1, 2, 3: none, 90, 180, 270 degrees. */
    public int getVideoStreamRotation(int index) { return rotation / 90; }
    public int getVideoStreamComponentBitCount(int index) { return 8; }
}
