/*
 * Drives a follow-along recording feature with two jobs that share the reference video path. A
 * lazily created MediaPlayer plays the reference video onto a TextureView surface and tracks play
 * state, position and speed. playMuted must run first, because it stores the path that
 * showFirstFrame and the timeline builders reuse. compose then builds a two-track Meicam timeline
 * that pairs the recorded clips with the reference video in one of three layouts
 * (picture-in-picture, side by side or stacked) and compiles it to an mp4 in the record cache
 * directory. Compile progress and outcome reach the CompileListener through this class's own
 * CompileCallback methods.
 */
package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.TextureView;

import common.FollowTogetherCoords;
import app.player.ScreenUtils3;
import app.player.ErrorLogger2;

import com.bilibili.studio.videoeditor.capture.data.VideoClipRecordInfo;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Only compose sets the streamingContext field, and the timeline builders and per-clip effect
 * helpers read it, so those helpers only work while compose is running.
 */
public class FollowTogetherController implements NvsStreamingContext.CompileCallback {
    private String dataSourcePath;
    private Context mContext;
    private CompileListener mListener;
    /**
     * Play state codes: 101 before any playback call, 102 after startPlayback, and 103 after
     * pause, seekTo or showFirstFrame; playMuted leaves the code unchanged.
     */
    private int mPlayState = 101;
    private Surface mSurface;
    private int mVideoDuration;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Requested speed. startPlayback(true) reapplies it, and setPlaybackSpeed pushes it to the
     * player only when it changes and the device runs API 23 or higher.
     */
    private float playSpeed = 1.0f;
    /**
     * Set by onCompileFailed, or by compose when no timeline could be built, and checked in
     * onCompileFinished so that a failed compile does not report success.
     */
    private boolean compileFailed = false;
    private String mCompileOutputPath;
    /**
     * Last known position in milliseconds: pause saves it, seekTo sets it, loading a source zeroes
     * it, and it is seeked to again whenever a new surface appears.
     */
    private int playbackPosition = 0;
    /**
     * computeOffset overwrites and returns this same instance on every call, so callers must read
     * x and y before the next call.
     */
    private Point offsetPoint = new Point();
    private boolean compiling = false;
    /**
     * Each compose clears it and setCancelled sets it; while it is true, onCompileFinished skips
     * onSuccess.
     */
    private boolean cancelled = false;
    private PlaybackListener playbackListener = null;
    private MediaPlayer mediaPlayer = null;
    private NvsStreamingContext streamingContext = null;

    /**
     * Receives compile progress and the final outcome; onFailed is also called when compose cannot
     * build a timeline for the record mode.
     */
    public interface CompileListener {
        void onFailed();

        void onProgress(int progress);

        void onSuccess(String outputPath);
    }

    /**
     * Notified when the player completes, when each new surface has been attached and seeked, and
     * on every pause call.
     */
    public interface PlaybackListener {
        void onCompletion();

        void onSurfaceAvailable();

        void onPause();
    }

    public FollowTogetherController(Context context) {
        this.mContext = context;
    }

    /**
     * The player follows the view's surface lifecycle. Each new surface is wrapped, attached to
     * the player and seeked to the saved position. A destroyed surface first pauses playback, so
     * its position is saved before the wrapper is released.
     */
    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override // android.view.TextureView.SurfaceTextureListener
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                FollowTogetherController.this.mSurface = new Surface(surface);
                FollowTogetherController.this.ensurePlayer();
                FollowTogetherController.this.mediaPlayer.setSurface(FollowTogetherController.this.mSurface);
                // Seeking to playbackPosition restores the frame that pause recorded; for example,
                // after the view is detached at 4200 ms and reattached, the player shows that
                // frame again.
                FollowTogetherController.this.mediaPlayer.seekTo(FollowTogetherController.this.playbackPosition);
                if (FollowTogetherController.this.playbackListener != null) {
                    FollowTogetherController.this.playbackListener.onSurfaceAvailable();
                }
            }

            @Override // android.view.TextureView.SurfaceTextureListener
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override // android.view.TextureView.SurfaceTextureListener
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                FollowTogetherController.this.pause();
                // Only the Surface wrapper is released here. Both paths return true, which tells
                // TextureView to release the SurfaceTexture itself.
                if (FollowTogetherController.this.mSurface != null) {
                    FollowTogetherController.this.mSurface.release();
                    FollowTogetherController.this.mSurface = null;
                    return true;
                }
                return true;
            }

            @Override // android.view.TextureView.SurfaceTextureListener
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * The new speed is stored even below API 23, where the player is not touched; a speed equal to
     * the current one is ignored entirely.
     */
    public void setPlaybackSpeed(float speed) {
        if (this.playSpeed != speed) {
            this.playSpeed = speed;
            ensurePlayer();
            if (Build.VERSION.SDK_INT >= 23) {
                this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
        }
    }

    public void setCompileListener(CompileListener listener) {
        this.mListener = listener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Loads a reference video, starts it silently from the beginning, then reads its dimensions
     * and duration. If setDataSource or prepare throws, the exception is logged and the method
     * returns before playback starts or metadata is read, although dataSourcePath already holds
     * the new path.
     */
    @RequiresApi(api = 17)
    public void playMuted(String path) {
        ensurePlayer();
        this.dataSourcePath = path;
        // reset returns the player to its idle state, the only state that accepts a new data
        // source. A prepare error is logged and playback is not started.
        this.mediaPlayer.reset();
        this.playbackPosition = 0;
        try {
            this.mediaPlayer.setDataSource(path);
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            ErrorLogger2.logException(e);
            return;
        }
        this.mediaPlayer.seekTo(0);
        // Volume is zero here; startPlayback restores full volume on both channels.
        this.mediaPlayer.setVolume(0.0f, 0.0f);
        this.mediaPlayer.start();
        // A separate MediaMetadataRetriever reads the file's metadata, and the width and height it
        // yields are swapped for rotated streams.
        readMetadata(path);
    }

    public String getDataSourcePath() {
        return this.dataSourcePath;
    }

    public int getVideoWidth() {
        return this.mVideoWidth;
    }

    public int getVideoHeight() {
        return this.mVideoHeight;
    }

    public int getVideoDuration() {
        return this.mVideoDuration;
    }

    public int getPlayState() {
        return this.mPlayState;
    }

    public int getPlaybackPosition() {
        return this.playbackPosition;
    }

    /**
     * Unmutes and resumes the current source. applySpeed true plays at playSpeed and false forces
     * normal speed; both choices only take effect on API 23 or higher.
     */
    public void startPlayback(boolean applySpeed) {
        ensurePlayer();
        this.mediaPlayer.setVolume(1.0f, 1.0f);
        if (Build.VERSION.SDK_INT >= 23) {
            if (applySpeed) {
                this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(this.playSpeed));
            } else {
                this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(1.0f));
            }
        }
        this.mediaPlayer.start();
        this.mPlayState = 102;
    }

    /**
     * Records the player's position so that a new surface can be seeked back to it. The listener
     * is told on every call, including the call made when the surface is destroyed.
     */
    public void pause() {
        ensurePlayer();
        this.mediaPlayer.pause();
        this.mPlayState = 103;
        this.playbackPosition = this.mediaPlayer.getCurrentPosition();
        if (this.playbackListener != null) {
            this.playbackListener.onPause();
        }
    }

    /**
     * Reloads dataSourcePath from scratch, so playMuted must have stored a path first. As in
     * playMuted, a load error is logged and the method returns with the player reset and the play
     * state unchanged.
     */
    public void showFirstFrame() {
        ensurePlayer();
        this.mediaPlayer.reset();
        this.playbackPosition = 0;
        try {
            this.mediaPlayer.setDataSource(this.dataSourcePath);
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            ErrorLogger2.logException(e);
            return;
        }
        this.mediaPlayer.seekTo(0);
        setPlaybackSpeed(this.playSpeed);
        // Starting and then pausing at once leaves the player paused at position zero, which
        // matches state 103.
        this.mediaPlayer.start();
        this.mediaPlayer.pause();
        this.mPlayState = 103;
    }

    /**
     * Pauses before seeking and stores msec as the resume position. The two-argument seek overload
     * only exists from API 26, so older devices use the one-argument form.
     */
    public void seekTo(int msec) {
        ensurePlayer();
        this.playbackPosition = msec;
        this.mediaPlayer.pause();
        this.mPlayState = 103;
        if (Build.VERSION.SDK_INT >= 26) {
            this.mediaPlayer.seekTo(msec, 2);
        } else {
            this.mediaPlayer.seekTo(msec);
        }
        BLog.d("FTCaptureComponent", "onResume: FTCaptureComponent.seekTo() = " + msec);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCompiling() {
        return this.compiling;
    }

    /**
     * Resets the cancel and failure flags, builds a timeline for recordMode (34
     * picture-in-picture, 32 side by side, 33 stacked) and starts a compile whose progress and
     * outcome arrive through the CompileCallback methods below. Any other mode, or a null timeline
     * from the SDK, fails at once through onFailed. The clip list must not be empty, since every
     * builder reads its first clip.
     */
    public void compose(NvsStreamingContext streamingContext, int recordMode, List<VideoClipRecordInfo.VideoClip> videoClipList) {
        this.streamingContext = streamingContext;
        this.cancelled = false;
        this.compileFailed = false;
        this.compiling = true;
        NvsTimeline timeline = null;
        if (recordMode == 34) {
            timeline = buildPipTimeline(videoClipList);
        } else if (recordMode == 32) {
            timeline = buildSideBySideTimeline(videoClipList);
        } else if (recordMode == 33) {
            timeline = buildStackedTimeline(videoClipList);
        }
        if (timeline == null) {
            this.compileFailed = true;
            this.compiling = false;
            if (this.mListener != null) {
                this.mListener.onFailed();
                return;
            }
            return;
        }
        // Every builder appends exactly two video tracks, so indexes 0 and 1 always exist here.
        NvsVideoTrack videoTrack1 = timeline.getVideoTrackByIndex(0);
        NvsVideoTrack videoTrack2 = timeline.getVideoTrackByIndex(1);
        long duration = videoTrack1.getDuration();
        // The compile length is the shorter of the two tracks. For example, recorded clips
        // totalling 15000 on track 0 and a 60000 reference on track 1 compile only the first
        // 15000, so the output never runs past either video.
        long compileDuration = duration > videoTrack2.getDuration() ? videoTrack2.getDuration() : duration;
        this.streamingContext.setCompileCallback(this);
        // Each compile writes a new file, named by the current time in milliseconds, inside the
        // record cache directory; onSuccess receives this path.
        this.mCompileOutputPath = EditorResourceUtil.getRecordCacheDir(this.mContext) + File.separator + System.currentTimeMillis() + ".mp4";
        // The compile height follows the timeline's own height, for example 1280 for portrait
        // picture-in-picture, 960 for side by side and 1080 for stacked.
        this.streamingContext.setCustomCompileVideoHeight(timeline.getVideoRes().imageHeight);
        this.streamingContext.compileTimeline(timeline, 0L, compileDuration, this.mCompileOutputPath, 256, 2, 0);
    }

    /**
     * For every recorded clip, appends one clip to each track: the recording and a matching slice
     * of the reference video. getFtPipPreviewFront decides whether the reference goes on track A
     * (index 0) and the recording on track V (index 1), or the other way round; track V's clip is
     * always the one given the inset transform.
     */
    private NvsTimeline buildPipTimeline(List<VideoClipRecordInfo.VideoClip> videoClipList) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = 720;
        videoEditRes.imageHeight = 1280;
        // The first clip's orientation applies to every clip; orientations 1 and 3 turn the
        // 720x1280 canvas into 1280x720 through the XOR swap below.
        int orientation = videoClipList.get(0).getScreenOrientation();
        if (orientation == 1 || orientation == 3) {
            // swap width and height for landscape
            videoEditRes.imageWidth ^= videoEditRes.imageHeight;
            videoEditRes.imageHeight ^= videoEditRes.imageWidth;
            videoEditRes.imageWidth ^= videoEditRes.imageHeight;
        }
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = this.streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (timeline == null) {
            BLog.e("FTCaptureComponent", "mTimeline is null!");
            return null;
        }
        NvsVideoTrack videoTrackA = timeline.appendVideoTrack();
        NvsVideoTrack videoTrackV = timeline.appendVideoTrack();
        // trimStart walks forward through the reference video so that each recorded clip pairs
        // with the next slice. For example, clips lasting 2000 and 3000 by speed trim the
        // reference to 0 through 2000 and then 2000 through 5000.
        int trimStart = 0;
        for (VideoClipRecordInfo.VideoClip videoClip : videoClipList) {
            NvsVideoClip clipV = null;
            NvsVideoClip clipA = null;
            if (videoClip.getFtPipPreviewFront()) {
                clipA = videoTrackA.appendClip(this.dataSourcePath);
                clipA.changeTrimInPoint(trimStart, true);
                trimStart = (int) (trimStart + videoClip.getDurationBySpeed());
                clipA.changeTrimOutPoint(trimStart, true);
                clipV = videoTrackV.appendClip(videoClip.getPath());
                // Recorded clips get the canvas orientation as extra rotation plus their recording
                // speed; reference slices are only trimmed.
                clipV.setExtraVideoRotation(orientation);
                clipV.changeSpeed(videoClip.getSpeed());
            } else {
                clipA = videoTrackA.appendClip(videoClip.getPath());
                clipA.setExtraVideoRotation(orientation);
                clipA.changeSpeed(videoClip.getSpeed());
                clipV = videoTrackV.appendClip(this.dataSourcePath);
                clipV.changeTrimInPoint(trimStart, true);
                trimStart = (int) (trimStart + videoClip.getDurationBySpeed());
                clipV.changeTrimOutPoint(trimStart, true);
            }
            // applyPipScale acts only when the reference is on track A (front preview), and
            // applyPositionTransform gives track V's clip its inset position and scale.
            applyPipScale(clipA, videoEditRes.imageWidth, videoEditRes.imageHeight, videoClip.getMaterialStartPoint(), orientation, videoClip.getFtPipPreviewFront());
            applyPositionTransform(clipV, videoEditRes.imageWidth, videoEditRes.imageHeight, videoClip.getMaterialStartPoint(), orientation, videoClip.getFtPipPreviewFront());
        }
        // Clears the built-in transition at each boundary between adjacent clips; both tracks hold
        // the same number of clips here, one per recorded clip.
        for (int i = 0; i < videoTrackA.getClipCount() - 1; i++) {
            videoTrackA.setBuiltinTransition(i, null);
            videoTrackV.setBuiltinTransition(i, null);
        }
        videoTrackA.setVolumeGain(1.0f, 1.0f);
        videoTrackV.setVolumeGain(1.0f, 1.0f);
        return timeline;
    }

    /**
     * Builds a 1080x960 canvas. Every recorded clip goes on track 1, shifted by a quarter of the
     * width, and the whole reference video is a single clip on track 2, drawn through the custom
     * shader fx. Only track 1 has its transitions cleared, since track 2 holds one clip.
     */
    private NvsTimeline buildSideBySideTimeline(List<VideoClipRecordInfo.VideoClip> videoClipList) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = 1080;
        videoEditRes.imageHeight = 960;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = this.streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (timeline == null) {
            BLog.e("FTCaptureComponent", "mTimeline is null!");
            return null;
        }
        NvsVideoTrack videoTrack1 = timeline.appendVideoTrack();
        NvsVideoTrack videoTrack2 = timeline.appendVideoTrack();
        int orientation = videoClipList.get(0).getScreenOrientation();
        for (VideoClipRecordInfo.VideoClip videoClip : videoClipList) {
            NvsVideoClip videoClip1 = videoTrack1.appendClip(videoClip.getPath());
            videoClip1.setExtraVideoRotation(orientation);
            videoClip1.changeSpeed(videoClip.getSpeed());
            applyHorizontalOffset(videoClip1, videoEditRes.imageWidth, orientation, videoClip.getPosition());
        }
        NvsVideoClip videoClip2 = videoTrack2.appendClip(this.dataSourcePath);
        // The first clip's position, not its orientation, selects the normal or the mirrored
        // vertex set.
        appendFirstShader(videoClip2, videoClipList.get(0).getPosition());
        for (int i = 0; i < videoTrack1.getClipCount() - 1; i++) {
            videoTrack1.setBuiltinTransition(i, null);
        }
        videoTrack1.setVolumeGain(1.0f, 1.0f);
        videoTrack2.setVolumeGain(1.0f, 1.0f);
        return timeline;
    }

    /**
     * The canvas is 960x1080 after the swap. Recordings go on track 1, shifted vertically and
     * zoomed by applyVerticalOffset, and the whole reference goes on track 2 through the stacked
     * shader coordinates.
     */
    private NvsTimeline buildStackedTimeline(List<VideoClipRecordInfo.VideoClip> videoClipList) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = 1080;
        videoEditRes.imageHeight = 960;
        // swap width and height
        videoEditRes.imageWidth ^= videoEditRes.imageHeight;
        videoEditRes.imageHeight ^= videoEditRes.imageWidth;
        videoEditRes.imageWidth ^= videoEditRes.imageHeight;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = this.streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (timeline == null) {
            BLog.e("FTCaptureComponent", "mTimeline is null!");
            return null;
        }
        int orientation = videoClipList.get(0).getScreenOrientation();
        NvsVideoTrack videoTrack1 = timeline.appendVideoTrack();
        NvsVideoTrack videoTrack2 = timeline.appendVideoTrack();
        for (VideoClipRecordInfo.VideoClip videoClip : videoClipList) {
            NvsVideoClip videoClip1 = videoTrack1.appendClip(videoClip.getPath());
            videoClip1.setExtraVideoRotation(orientation);
            videoClip1.changeSpeed(videoClip.getSpeed());
            applyVerticalOffset(videoClip1, videoEditRes.imageWidth, videoEditRes.imageHeight, orientation, videoClip.getPosition());
        }
        NvsVideoClip videoClip2 = videoTrack2.appendClip(this.dataSourcePath);
        appendSecondShader(videoClip2, videoClipList.get(0).getPosition());
        for (int i = 0; i < videoTrack1.getClipCount() - 1; i++) {
            videoTrack1.setBuiltinTransition(i, null);
        }
        videoTrack1.setVolumeGain(1.0f, 1.0f);
        videoTrack2.setVolumeGain(1.0f, 1.0f);
        return timeline;
    }

    /**
     * Creates the single MediaPlayer on first use. Every public playback method calls this first,
     * so each works whether or not a surface has arrived yet. Completion goes to whichever
     * playback listener is set at that moment.
     */
    private void ensurePlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                if (this.playbackListener != null) {
                    this.playbackListener.onCompletion();
                }
            });
        }
    }

    /**
     * Fills width, height and duration from the file's metadata; a path the retriever rejects is
     * logged and leaves the previous values in place.
     */
    @RequiresApi(api = 17)
    private void readMetadata(String videoPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
        } catch (IllegalArgumentException ex) {
            ErrorLogger2.logException(ex);
            retr.release();
            return;
        }
        String videoWidth = retr.extractMetadata(18);
        String videoHeight = retr.extractMetadata(19);
        String videoRotation = retr.extractMetadata(24);
        String videoDuration = retr.extractMetadata(9);
        retr.release();
        this.mVideoWidth = Integer.valueOf(videoWidth).intValue();
        this.mVideoHeight = Integer.valueOf(videoHeight).intValue();
        this.mVideoDuration = Integer.valueOf(videoDuration).intValue();
        // A rotation of 90 or 270 turns the displayed frame, so a 1920x1080 stream tagged 90
        // reports 1080x1920.
        if (Integer.valueOf(videoRotation).intValue() == 90 || Integer.valueOf(videoRotation).intValue() == 270) {
            // swap width and height for rotated video
            this.mVideoWidth ^= this.mVideoHeight;
            this.mVideoHeight = this.mVideoWidth ^ this.mVideoHeight;
            this.mVideoWidth ^= this.mVideoHeight;
        }
    }

    /**
     * Moves a side-by-side clip a quarter of the canvas width off center: with width 1080,
     * position 0 gives Trans X -270 and any other position +270. Landscape orientations 1 and 3
     * also scale both axes by the same fixed factor.
     */
    private void applyHorizontalOffset(NvsVideoClip videoClip, int videoWidth, int screenOrientation, int position) {
        NvsVideoFx videoFx = videoClip.appendBuiltinFx("Transform 2D");
        videoFx.setFloatVal("Trans X", position == 0 ? -(videoWidth / 4) : videoWidth / 4);
        if (screenOrientation == 1 || screenOrientation == 3) {
            videoFx.setFloatVal("Scale X", 1.6777777671813965d);
            videoFx.setFloatVal("Scale Y", 1.6777777671813965d);
        }
    }

    /**
     * Attaches the custom renderer to the reference clip with the side-by-side texture
     * coordinates. An argument of 0 picks the normal vertex set and any other value picks the
     * mirrored one.
     */
    private void appendFirstShader(NvsVideoClip clipv, int mScreenOrientation) {
        float[] ft1Coords = mScreenOrientation == 0 ? FollowTogetherCoords.SIDE_BY_SIDE_VERTICES : FollowTogetherCoords.SIDE_BY_SIDE_VERTICES_MIRRORED;
        clipv.appendCustomFx(new FtCustomFxRenderer(this.mContext, ft1Coords, FollowTogetherCoords.SIDE_BY_SIDE_TEX_COORDS));
    }

    /**
     * Same as appendFirstShader, but with the stacked vertex and texture coordinate sets.
     */
    private void appendSecondShader(NvsVideoClip clipv, int mScreenOrientation) {
        float[] ft2Coords = mScreenOrientation == 0 ? FollowTogetherCoords.STACKED_VERTICES : FollowTogetherCoords.STACKED_VERTICES_MIRRORED;
        clipv.appendCustomFx(new FtCustomFxRenderer(this.mContext, ft2Coords, FollowTogetherCoords.STACKED_TEX_COORDS));
    }

    /**
     * Shifts a stacked clip a quarter of the canvas height and, in orientations 0 and 2, zooms it.
     * Worked example on the 960x1080 canvas with a 720x1280 file: the file ratio is 0.5625 and the
     * canvas ratio 0.889, so the file fits as 607.5x1080; 540/960 = 0.5625 is not above 0.5700, so
     * scale2 = 960/607.5 ≈ 1.58, and 1.63 is applied.
     */
    private void applyVerticalOffset(NvsVideoClip clipv, int mVideoWidth, int mVideoHeight, int mScreenOrientation, int position) {
        NvsVideoFx transform2D1 = clipv.appendBuiltinFx("Transform 2D");
        NvsAVFileInfo avFileInfo = this.streamingContext.getAVFileInfo(clipv.getFilePath());
        int fileWidth = avFileInfo.getVideoStreamDimension(0).width;
        int fileHeight = avFileInfo.getVideoStreamDimension(0).height;
        // With height 1080, position 0 gives +270 and any other position gives (-1080) >> 2, which
        // is exactly -270.
        transform2D1.setFloatVal("Trans Y", position == 0 ? mVideoHeight >> 2 : -mVideoHeight >> 2);
        float scale = mVideoWidth * 1.0f;
        float vScale = mVideoHeight * 1.0f;
        float scaleWidth = 0.0f;
        float scaleHeight = 0.0f;
        float scale2 = 0.0f;
        float scaleRatio = (fileWidth * 1.0f) / fileHeight;
        if ((scale / vScale) >= scaleRatio) {
            scaleHeight = mVideoHeight;
            scaleWidth = scaleHeight * scaleRatio;
        } else {
            scaleWidth = mVideoWidth;
            scaleHeight = scaleWidth / scaleRatio;
        }
        if (mScreenOrientation == 0 || mScreenOrientation == 2) {
            // When half the canvas height over the canvas width exceeds the file's width-to-height
            // ratio by more than 0.0075, the zoom matches half the canvas height to the fitted
            // height; otherwise it matches the canvas width to the fitted width.
            if (((vScale * 0.5f) / mVideoWidth) > scaleRatio + 0.0075f) {
                scale2 = (vScale * 0.5f) / scaleHeight;
            } else {
                scale2 = mVideoWidth / scaleWidth;
            }
            // Both axes get the computed zoom plus 0.05, so the clip is scaled slightly beyond the
            // fit.
            transform2D1.setFloatVal("Scale X", scale2 + 0.05f);
            transform2D1.setFloatVal("Scale Y", scale2 + 0.05f);
        }
    }

    /**
     * Acts only when necessary is true, that is, on a front-preview reference clip. Stream
     * rotation 1 or 3 swaps its dimensions first. A portrait stream on a portrait screen
     * (orientation 0 or 2) is scaled so that its height-fitted width matches the canvas width: a
     * 720x1440 stream on 720x1280 gives (int)(1280*720/1440) = 640 and scale 640/720 ≈ 0.889,
     * while a 9:16 stream gives 1.0. Other shapes keep the fx with no values set.
     */
    private void applyPipScale(NvsVideoClip videoClip, int outputWidth, int outputHeight, Point materialStartPoint, int screenOrientation, boolean necessary) {
        if (necessary) {
            NvsVideoFx transform2D1 = videoClip.appendBuiltinFx("Transform 2D");
            NvsAVFileInfo avFileInfo = this.streamingContext.getAVFileInfo(videoClip.getFilePath());
            int mediaWidth = avFileInfo.getVideoStreamDimension(0).width;
            int mediaHeight = avFileInfo.getVideoStreamDimension(0).height;
            if (avFileInfo.getVideoStreamRotation(0) == 1 || avFileInfo.getVideoStreamRotation(0) == 3) {
                // swap width and height for rotated stream
                mediaWidth = mediaWidth ^ mediaHeight;
                mediaHeight ^= mediaWidth;
                mediaWidth ^= mediaHeight;
            }
            if (mediaWidth < mediaHeight && (screenOrientation == 0 || screenOrientation == 2)) {
                float floatVal = (int) (((outputHeight * 1.0f) * mediaWidth) / mediaHeight);
                float scale = (1.0f * floatVal) / outputWidth;
                transform2D1.setFloatVal("Scale X", scale);
                transform2D1.setFloatVal("Scale Y", scale);
            }
        }
    }

    /**
     * Places track V's clip at the point that computeOffset maps from materialPoint. A
     * front-preview recording uses a fixed scale of about one third. A reference clip is scaled
     * from its stream shape: on a portrait 720x1280 canvas, a 1280x720 stream gives
     * (int)(1280*240/720) = 426 and scale 426/720 ≈ 0.592, while a portrait stream gets 240/720 ≈
     * 0.333.
     */
    private void applyPositionTransform(NvsVideoClip videoClip, int outputWidth, int outputHeight, Point materialPoint, int screenOrientation, boolean isFrontPreview) {
        float scale2;
        if (isFrontPreview) {
            NvsVideoFx transform2D = videoClip.appendBuiltinFx("Transform 2D");
            Point offsetPoint = computeOffset(materialPoint, outputWidth, outputHeight, screenOrientation);
            transform2D.setFloatVal("Trans X", offsetPoint.x);
            transform2D.setFloatVal("Trans Y", offsetPoint.y);
            transform2D.setFloatVal("Scale X", 0.3333333432674408d);
            transform2D.setFloatVal("Scale Y", 0.3333333432674408d);
            return;
        }
        NvsVideoFx transform2D2 = videoClip.appendBuiltinFx("Transform 2D");
        NvsAVFileInfo avFileInfo = this.streamingContext.getAVFileInfo(videoClip.getFilePath());
        int mediaWidth = avFileInfo.getVideoStreamDimension(0).width;
        int mediaHeight = avFileInfo.getVideoStreamDimension(0).height;
        if (avFileInfo.getVideoStreamRotation(0) == 1 || avFileInfo.getVideoStreamRotation(0) == 3) {
            // swap width and height for rotated stream
            mediaWidth = mediaWidth ^ mediaHeight;
            mediaHeight ^= mediaWidth;
            mediaWidth ^= mediaHeight;
        }
        if (mediaWidth > mediaHeight) {
            if (screenOrientation == 0 || screenOrientation == 2) {
                float floatVal = (int) (mediaWidth * 1.0f * (outputWidth / 3) / mediaHeight);
                scale2 = (1.0f * floatVal) / outputWidth;
            } else {
                float floatVal2 = (int) (mediaWidth * 1.0f * (outputHeight / 3) / mediaHeight);
                scale2 = (1.0f * floatVal2) / outputWidth;
            }
        } else if (screenOrientation == 0 || screenOrientation == 2) {
            float floatVal3 = outputWidth / 3 * 1.0f;
            scale2 = (1.0f * floatVal3) / outputWidth;
        } else {
            float floatVal4 = (int) (mediaHeight * (outputHeight / 3 * 1.0f) / mediaWidth);
            scale2 = (1.0f * floatVal4) / outputHeight;
        }
        Point offsetPoint2 = computeOffset(materialPoint, outputWidth, outputHeight, screenOrientation);
        transform2D2.setFloatVal("Trans X", offsetPoint2.x);
        transform2D2.setFloatVal("Trans Y", offsetPoint2.y);
        transform2D2.setFloatVal("Scale X", scale2);
        transform2D2.setFloatVal("Scale Y", scale2);
    }

    /**
     * Maps a screen point into canvas coordinates centered on the middle of the canvas; in the
     * portrait case x grows to the right and y grows upward. On a 1080x1920 screen with a 720x1280
     * canvas, (540, 960) maps to (0, 0) and (0, 0) maps to (-360, 640). Orientations 3 and 1 swap
     * which screen axis feeds x and y, and 1 negates both results of 3.
     */
    private Point computeOffset(Point materialStartPoint, int videoEditWidth, int videoEditHeight, int screenOrientation) {
        int mWidth = ScreenUtils3.getScreenWidth(this.mContext);
        int mHeight = ScreenUtils3.getScreenHeight(this.mContext);
        if (screenOrientation == 3) {
            this.offsetPoint.x = (int) (materialStartPoint.y * 1.0f * videoEditWidth / mHeight - videoEditWidth / 2);
            this.offsetPoint.y = (int) (materialStartPoint.x * 1.0f * videoEditHeight / mWidth - videoEditHeight / 2);
        } else if (screenOrientation == 1) {
            this.offsetPoint.x = (int) (videoEditWidth / 2 - videoEditWidth * 1.0f * materialStartPoint.y / mHeight);
            this.offsetPoint.y = (int) (videoEditHeight / 2 - videoEditHeight * 1.0f * materialStartPoint.x / mWidth);
        } else {
            this.offsetPoint.x = (int) (materialStartPoint.x * 1.0f * videoEditWidth / mWidth - videoEditWidth / 2);
            this.offsetPoint.y = (int) (videoEditHeight / 2 - videoEditHeight * 1.0f * materialStartPoint.y / mHeight);
        }
        return this.offsetPoint;
    }

    /**
     * Progress is passed straight through to the listener.
     */
    @Override // com.meicam.sdk.NvsStreamingContext.CompileCallback
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        if (this.mListener != null) {
            this.mListener.onProgress(progress);
        }
    }

    /**
     * Reports onSuccess only if there was neither setCancelled(true) nor a failure first, then
     * clears the failure and compiling flags so the next compose starts fresh.
     */
    @Override // com.meicam.sdk.NvsStreamingContext.CompileCallback
    public void onCompileFinished(NvsTimeline timeline) {
        if (this.mListener != null && !this.cancelled && !this.compileFailed) {
            this.mListener.onSuccess(this.mCompileOutputPath);
        }
        this.compileFailed = false;
        this.compiling = false;
    }

    /**
     * Failure is marked before the listener is notified, so an onCompileFinished arriving
     * afterwards does not also report success.
     */
    @Override // com.meicam.sdk.NvsStreamingContext.CompileCallback
    public void onCompileFailed(NvsTimeline timeline) {
        this.compileFailed = true;
        this.compiling = false;
        if (this.mListener != null) {
            this.mListener.onFailed();
        }
    }
}
