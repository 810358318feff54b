package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in (see NvsObject) for the engine's entry: makes timelines, plays and seeks them (the
 * position moves, no frame is drawn), reads media files' facts, and holds the capture effects.
 * There is no encoder: compiling a timeline to a file fails, through the compile callback, as a
 * device without one would.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public static class SdkVersion {
        public int majorVersion;
        public int minorVersion;
        public int revisionNumber;
    }

    private static NvsStreamingContext instance;

    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private final List<NvsFx> captureVideoFxs = new ArrayList<>();
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Hashtable<String, Object> compileConfigurations = new Hashtable<>();
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline current;
    private long position;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CompileCallback compileCallback;

    public static synchronized NvsStreamingContext init(Context context, String licensePath, int flags) {
        if (instance == null) instance = new NvsStreamingContext();
        return instance;
    }

    /** The context made by init, or null before it. */
    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public static void setLogFilePath(String path) {
    }

    public static void setSaveDebugMessagesToFile(boolean save) {
    }

    public SdkVersion getSdkVersion() {
        SdkVersion version = new SdkVersion();
        version.majorVersion = 1;
        return version;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0) return null;
        NvsTimeline timeline = new NvsTimeline(videoRes, fps, audioRes);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == current) stop();
        return timelines.remove(timeline);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) return false;
        liveWindow.timeline = timeline;
        return true;
    }

    /** Starts playing from a position: the engine state is PLAYBACK until stop; no frame is drawn. */
    public boolean playbackTimeline(NvsTimeline timeline, long start, long end, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) return false;
        current = timeline;
        position = start;
        state = STREAMING_ENGINE_STATE_PLAYBACK;
        final PlaybackCallback2 positionCallback = playbackCallback2;
        if (positionCallback != null) {
            handler.post(() -> positionCallback.onPlaybackTimelinePosition(timeline, start));
        }
        return true;
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) return false;
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) stop();
        current = timeline;
        position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        return true;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == current ? position : 0;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public void stop() {
        stop(0);
    }

    public void stop(int flags) {
        int was = state;
        state = STREAMING_ENGINE_STATE_STOPPED;
        if (was == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
            playbackCallback.onPlaybackStopped(current);
        }
    }

    public void clearCachedResources(boolean asynchronous) {
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCaptureDeviceCallback(Object callback) {
    }

    public void setCaptureRecordingDurationCallback(Object callback) {
    }

    public void setCaptureRecordingStartedCallback(Object callback) {
    }

    public void setHardwareErrorCallback(Object callback) {
    }

    public Hashtable<String, Object> getCompileConfigurations() {
        return compileConfigurations;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations == null ? new Hashtable<>() : configurations;
    }

    public void setCustomCompileVideoHeight(int height) {
    }

    /** No encoder here: the compile fails (on the main thread, as the engine reports). */
    public boolean compileTimeline(NvsTimeline timeline, long start, long end, String outputPath, int resolutionGrade, int bitrateGrade, int flags) {
        if (timeline == null) return false;
        final CompileCallback callback = compileCallback;
        if (callback != null) handler.post(() -> callback.onCompileFailed(timeline));
        return true;
    }

    public NvsAVFileInfo getAVFileInfo(String path, int flags) {
        return getAVFileInfo(path);
    }

    /** The keyframe interval of a video, in frames; 0: not known (nothing is decoded here). */
    public int detectVideoFileKeyframeInterval(String path) {
        return 0;
    }

    /** A frame of the timeline at the given scale: blank (nothing is rendered here). */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        if (timeline == null) return null;
        NvsVideoResolution res = timeline.getVideoRes();
        float scale = proxyScale == null || proxyScale.den == 0 ? 1f : proxyScale.num / (float) proxyScale.den;
        return Bitmap.createBitmap(Math.max(1, (int) (res.imageWidth * scale)), Math.max(1, (int) (res.imageHeight * scale)), Bitmap.Config.ARGB_8888);
    }

    /** Reads a file's duration, size and rotation with Android's retriever; null if it can't. */
    public NvsAVFileInfo getAVFileInfo(String path) {
        if (path == null || !new File(path).isFile()) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            boolean audio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            int width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return new NvsAVFileInfo(durationMs * 1000, audio ? 1 : 0, width, height, rotation);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
                // nothing was held
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public NvsCaptureVideoFx insertBuiltinCaptureVideoFx(String name, int index) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx(name);
        captureVideoFxs.add(Math.max(0, Math.min(index, captureVideoFxs.size())), fx);
        return fx;
    }

    public NvsCaptureVideoFx insertCustomCaptureVideoFx(NvsCustomVideoFx.Renderer renderer, int index) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx("custom");
        fx.setAttachment("renderer", renderer);
        captureVideoFxs.add(Math.max(0, Math.min(index, captureVideoFxs.size())), fx);
        return fx;
    }

    /** A filter from an installed asset package, by the package's id. */
    public NvsCaptureVideoFx insertPackagedCaptureVideoFx(String packageId, int index) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx(packageId);
        captureVideoFxs.add(Math.max(0, Math.min(index, captureVideoFxs.size())), fx);
        return fx;
    }

    public NvsCaptureVideoFx getCaptureVideoFxByIndex(int index) {
        return index >= 0 && index < captureVideoFxs.size() ? (NvsCaptureVideoFx) captureVideoFxs.get(index) : null;
    }

    public boolean removeCaptureVideoFx(int index) {
        if (index < 0 || index >= captureVideoFxs.size()) return false;
        captureVideoFxs.remove(index);
        return true;
    }
}
