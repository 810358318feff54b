/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here). It decodes nothing: it keeps the data source, the options and the player state, reports
 * prepared, the first rendered frame, seek-complete and completion on the main thread, and
 * advances the position by the clock while playing, so that the app's player code runs through
 * its states. Duration, size and
 * the engine's statistics stay 0 since no media is read.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_RELEASED = 6;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mOptions = new HashMap<>();
    private String mDataSource;
    private int mState = STATE_IDLE;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1.0f;
    private boolean mLooping;
    private boolean mAudioOnly;
    private IjkMediaPlayerItem mItem;
    private int mDashVideoId;
    private boolean mDashAuto;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnNativeInvokeListener mOnNativeInvokeListener;
    private OnTrackerListener mOnTrackerListener;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    /** Names the device decoder for a stream type; this engine decodes nothing, so it never asks. */
    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public IjkMediaPlayer(Context context) {
    }

    public IjkMediaPlayer(IjkLibLoader libLoader, Context context) {
    }

    public static void startIjkServer(IjkLibLoader libLoader, Context context) {
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setLogEnabled(boolean enabled) {
    }

    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        setDataSource("fd:" + fd);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mDataSource = path;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        mDataSource = String.valueOf(mediaDataSource);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mDataSource == null && mItem == null) {
            throw new IllegalStateException("no data source");
        }
        mState = STATE_PREPARING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_PREPARING) {
                    return;
                }
                mState = STATE_PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                Object startOnPrepared = mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (startOnPrepared instanceof Long && (Long) startOnPrepared != 0 && mState == STATE_PREPARED) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (mState == STATE_PREPARED || mState == STATE_PAUSED) {
            // the first start after prepare: the engine tells that the video began to render (3)
            boolean first = mState == STATE_PREPARED;
            mStartedAt = SystemClock.uptimeMillis();
            mState = STATE_STARTED;
            if (first) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(IjkMediaPlayer.this, 3, 0, new Bundle());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        mPosition = getCurrentPosition();
        mState = STATE_STOPPED;
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mState == STATE_STARTED) {
            mPosition = getCurrentPosition();
            mState = STATE_PAUSED;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mPosition = Math.max(0, msec);
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STATE_STARTED) {
            return mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        mState = STATE_RELEASED;
        mHandler.removeCallbacksAndMessages(null);
        resetListeners();
    }

    @Override
    public void reset() {
        mState = STATE_IDLE;
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mPosition = 0;
        mItem = null;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        return info;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        mOnNativeInvokeListener = listener;
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
    }

    public void setOnTrackerListener(OnTrackerListener listener, Context context) {
        mOnTrackerListener = listener;
    }

    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnTimedTextListener = null;
        mOnNativeInvokeListener = null;
        mOnTrackerListener = null;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
            mSpeed = speed;
        }
    }

    public float getSpeed(float defaultSpeed) {
        return mSpeed;
    }

    public void setIjkMediaPlayerItem(IjkMediaPlayerItem item) {
        mItem = item;
    }

    public void removeIjkMediaPlayerItem(IjkMediaPlayerItem item) {
        if (mItem == item) {
            mItem = null;
        }
    }

    public void replaceCurrentItem(IjkMediaPlayerItem item) {
        mItem = item;
    }

    public void updateDns(boolean enable) {
    }

    public void setAudioOnly(boolean audioOnly) {
        mAudioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return mAudioOnly;
    }

    public int getIjkFd(FileDescriptor fd) throws IOException {
        return -1;
    }

    public void setCacheShare(int cacheShare) {
    }

    public void httphookReconnect() {
    }

    /**
     * Switches the video stream to the given quality and tells the info listener (10107) what it
     * switched from and to, as the engine does once the new stream plays.
     */
    public void switchDashVideoStream(final int quality) {
        final int from = mDashVideoId;
        mDashVideoId = quality;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    Bundle result = new Bundle();
                    result.putInt("auto_switch", 0);
                    result.putInt("error", 0);
                    result.putInt("cur_id", from);
                    result.putInt("next_id", quality);
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, 10107, 0, result);
                }
            }
        });
    }

    public void setDashAuto(boolean auto, int defaultQuality, int expectedQuality) {
        mDashAuto = auto;
        if (mDashVideoId == 0) {
            mDashVideoId = expectedQuality;
        }
    }

    public Bundle getDashStreamInfo() {
        Bundle info = new Bundle();
        info.putInt("cur_video_id", mDashVideoId);
        info.putBoolean("auto_switch", mDashAuto);
        return info;
    }

    public long getAudioCachedDuration() { return 0; }
    public long getVideoCachedDuration() { return 0; }
    public long getAudioCachedBytes() { return 0; }
    public long getVideoCachedBytes() { return 0; }
    public long getAudioCachedPackets() { return 0; }
    public long getVideoCachedPackets() { return 0; }
    public long getBufferingAudioCachedDuration() { return 0; }
    public long getBufferingVideoCachedDuration() { return 0; }
    public long getBufferingAudioCachedBytes() { return 0; }
    public long getBufferingVideoCachedBytes() { return 0; }
    public long getBufferingAudioCachedPackets() { return 0; }
    public long getBufferingVideoCachedPackets() { return 0; }
    public long getAsyncStatisticBufForwards() { return 0; }
    public long getBitRate() { return 0; }
    public long getTcpSpeed() { return 0; }
    public long getTrafficStatisticByteCount() { return 0; }
    public long getHWDecodeErrorCode() { return 0; }
    public long getAsyncInitDecoderErrorCode() { return 0; }
    public long getDemuxErrorCode() { return 0; }
    public long getMaxBufCacheTime() { return 0; }
    public long getCacheDeficitBytes() { return 0; }
    public long getCacheCheckCount() { return 0; }
    public long getCacheDeficitCount() { return 0; }
    public long getCacheCurBitrate() { return 0; }
    public long getCacheNetRetry() { return 0; }
    public long getCacheCurTcpSpeed() { return 0; }
    public long getVideoPkgDuration() { return 0; }
    public long getVideoDecodePkgDuration() { return 0; }
    public float getDropFrameRate() { return 0; }
    public float getVideoDecodeFramesPerSecond() { return 0; }
    public float getVideoOutputFramesPerSecond() { return 0; }
}
