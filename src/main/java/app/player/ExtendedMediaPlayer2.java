/*
 * Wraps an IMediaPlayer so that standard playback calls pass straight to it, while extra features
 * are reached through string keys. getOption reads values such as speed, cached duration, an
 * estimated buffered position and DASH stream info, and returns them in the caller's default type
 * through castOrDefault. invoke runs commands such as setting media items, speed, DASH quality and
 * DNS. Extension calls go to ijkPlayer, the IjkMediaPlayer found by unwrapping a MediaPlayerProxy
 * once at construction, while the standard calls and listeners keep using the player as given.
 * Unknown keys, and arguments of the wrong count or type, are ignored rather than rejected.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 扩展播放器，在基本播放器基础上扩展了许多特殊功能。
 */
class ExtendedMediaPlayer2 implements ExtendedMediaPlayer {

    /**
     * The player as given to the constructor, which may be a proxy; every IMediaPlayer call and
     * listener registration goes through it.
     */
    final IMediaPlayer player;
    /**
     * Unwrapped IjkMediaPlayer that receives the extension calls; it is set once in the
     * constructor.
     */
    private IjkMediaPlayer ijkPlayer;

    ExtendedMediaPlayer2(IMediaPlayer player) {
        this.player = player;
        // Precondition: the player itself, or the internal player of a MediaPlayerProxy, must be
        // an IjkMediaPlayer, or this cast throws ClassCastException and no wrapper is built. Only
        // one level of proxy is unwrapped.
        this.ijkPlayer =
                (IjkMediaPlayer)
                        (player instanceof MediaPlayerProxy
                                ? ((MediaPlayerProxy) player).getInternalMediaPlayer()
                                : player);
    }

    @Override
    public <T> T getOption(String name, T defaultValue) {
        // A name that matches no case falls through and returns defaultValue unchanged. Only the
        // getter of the matching case runs.
        T result = defaultValue;
        switch (name) {
            case "PlaybackSpeedAvailable":
                // Speed control is always reported as available; with a Boolean default such as
                // false, the result is Boolean.TRUE.
                result = castOrDefault(Boolean.TRUE, defaultValue);
                break;
            case "GetPlaybackSpeed":
                // The float is boxed as Float, so the default must be a Float such as 1.0f; an
                // Integer default such as 1 comes back unchanged because the types differ.
                result = castOrDefault(getPlaybackSpeed(), defaultValue);
                break;
            case "GetCachedDuration":
                // Boxed as Long, so pass a long default such as 0L.
                result = castOrDefault(getCachedDuration(), defaultValue);
                break;
            case "GetAsyncPos":
                // Boxed as Integer, so the default must be an int.
                result = castOrDefault(getAsyncPosition(), defaultValue);
                break;
            case "GetDashStreamInfo":
                result = castOrDefault(getDashStreamInfo(), defaultValue);
                break;
        }
        return result;
    }

    @Override
    public Object invoke(String method, Object... args) {
        switch (method) {
            case "SetIjkMediaItem":
                if (args.length >= 1 && args[0] instanceof IjkMediaPlayerItem) {
                    ijkPlayer.setIjkMediaPlayerItem((IjkMediaPlayerItem) args[0]);
                    // Setting an item also starts asynchronous preparation at once, so callers do
                    // not call prepareAsync for it again.
                    ijkPlayer.prepareAsync();
                }
                break;
            case "RemoveIjkMediaItem":
                if (args.length >= 1 && args[0] instanceof IjkMediaPlayerItem) {
                    ijkPlayer.removeIjkMediaPlayerItem((IjkMediaPlayerItem) args[0]);
                }
                break;
            case "ReplaceIjkMediaItem":
                if (args.length >= 1 && args[0] instanceof IjkMediaPlayerItem) {
                    ijkPlayer.replaceCurrentItem((IjkMediaPlayerItem) args[0]);
                }
                break;
            case "SetPlaybackSpeed":
                if (args.length >= 1 && args[0] instanceof Float) {
                    setPlaybackSpeed((Float) args[0]);
                }
                break;
            case "SetCacheShare":
                if (args.length >= 1 && args[0] instanceof Integer) {
                    setCacheShare((Integer) args[0]);
                }
                break;
            case "resolveFd":
                if (args.length >= 1 && args[0] instanceof FileDescriptor) {
                    // Yields -1 when the descriptor lookup fails; a non-FileDescriptor argument
                    // falls through to break and gives null.
                    return resolveFileDescriptor((FileDescriptor) args[0]);
                }
                break;
            case "httphookReconnect":
                // Takes no arguments, so it runs whatever args holds.
                reconnectHttpHook();
                break;
            case "SwitchDashQuality":
                if (args.length >= 1 && args[0] instanceof Integer) {
                    switchDashQuality((Integer) args[0]);
                }
                break;
            case "SetDashAuto":
                // All three values are needed, in this order: on flag, default quality, expected
                // quality.
                if (args.length >= 3
                        && args[0] instanceof Boolean
                        && args[1] instanceof Integer
                        && args[2] instanceof Integer) {
                    setDashAuto((Boolean) args[0], (Integer) args[1], (Integer) args[2]);
                }
                break;
            case "updateDns":
                if (args.length >= 1 && args[0] instanceof Boolean) {
                    ijkPlayer.updateDns((Boolean) args[0]);
                }
                break;
            case "SwitchAudioPlay":
                if (args.length >= 1 && args[0] instanceof Boolean) {
                    ijkPlayer.setAudioOnly((Boolean) args[0]);
                }
                break;
            case "IsAudioPlayMode":
                // Returns the boxed Boolean without looking at args.
                return ijkPlayer.isAudioOnly();
        }
        return null;
    }

    private int resolveFileDescriptor(FileDescriptor fd) {
        // -1 stays the result when getIjkFd throws IOException, which is swallowed; callers treat
        // -1 as failure.
        int result = -1;
        try {
            result = ijkPlayer.getIjkFd(fd);
        } catch (IOException ignore) {
        }
        return result;
    }

    private void setPlaybackSpeed(float speed) {
        ijkPlayer.setSpeed(speed);
    }

    private void setCacheShare(int cacheShareCode) {
        ijkPlayer.setCacheShare(cacheShareCode);
    }

    private float getPlaybackSpeed() {
        // Reads the current speed from the ijk player, passing the argument 1 through as is.
        return ijkPlayer.getSpeed(1);
    }

    private long getCachedDuration() {
        // Reports the smaller of the two buffered durations, because playback can only run as far
        // as the shorter stream; for example, audio 5000 and video 3000 give 3000.
        return Math.min(
                ijkPlayer.getAudioCachedDuration(), ijkPlayer.getVideoCachedDuration());
    }

    private int getAsyncPosition() {
        // 当前位置加上已缓冲数据按码率折算的时长；取不到缓冲信息时返回0。
        int asyncPosition = (int) getCurrentPosition();
        // This local shadows the field and is resolved on its own terms. It qualifies only for a
        // SurfaceTextureMediaPlayer whose internal player is ijk, or for a bare IjkMediaPlayer;
        // any other wrapper, including a MediaPlayerProxy, leads to 0.
        IjkMediaPlayer ijkPlayer = null;
        if (this.player instanceof SurfaceTextureMediaPlayer) {
            IMediaPlayer mediaPlayer =
                    ((SurfaceTextureMediaPlayer) this.player).getInternalMediaPlayer();
            if (mediaPlayer instanceof IjkMediaPlayer) {
                ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            }
        } else if (this.player instanceof IjkMediaPlayer) {
            ijkPlayer = (IjkMediaPlayer) this.player;
        }
        if (ijkPlayer != null) {
            long asyncStatisticBufForwards = ijkPlayer.getAsyncStatisticBufForwards();
            if (asyncStatisticBufForwards > 0) {
                long bitRate = ijkPlayer.getBitRate();
                if (bitRate > 0) {
                    // Bytes are multiplied by 8 to get bits and divided by the bit rate to get
                    // seconds, which are truncated to a whole number before scaling to
                    // milliseconds. For example, 250000 bytes at 1000000 bit/s gives 2000000 /
                    // 1000000 = 2, so 2000 plus the current position. A buffer of 1.5 seconds
                    // counts as 1000.
                    return (int) (asyncStatisticBufForwards * 8L / bitRate) * 1000
                            + asyncPosition;
                }
            }
        }
        // Reached when no ijk player is found, nothing is buffered ahead, or the bit rate is not
        // positive; it does not fall back to the current position.
        return 0;
    }

    private void reconnectHttpHook() {
        ijkPlayer.httphookReconnect();
    }

    private Bundle getDashStreamInfo() {
        return ijkPlayer.getDashStreamInfo();
    }

    private void switchDashQuality(int quality) {
        ijkPlayer.switchDashVideoStream(quality);
    }

    private void setDashAuto(boolean on, int defaultQuality, int expectedQuality) {
        ijkPlayer.setDashAuto(on, defaultQuality, expectedQuality);
    }

    /** {@inheritDoc} */
    @Override
    public IMediaPlayer getMediaPlayer() {
        // Returns the player as passed in, which may be a proxy rather than ijkPlayer.
        return this.player;
    }

    /** {@inheritDoc} */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        this.player.setDisplay(sh);
    }

    /** {@inheritDoc} */
    @Override
    public void setSurface(Surface surface) {
        this.player.setSurface(surface);
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        this.player.setDataSource(context, uri);
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        this.player.setDataSource(context, uri, headers);
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        this.player.setDataSource(fd);
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        this.player.setDataSource(path);
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        this.player.setDataSource(mediaDataSource);
    }

    /** {@inheritDoc} */
    @Override
    public String getDataSource() {
        return this.player.getDataSource();
    }

    /** {@inheritDoc} */
    @Override
    public void prepareAsync() throws IllegalStateException {
        this.player.prepareAsync();
    }

    /** {@inheritDoc} */
    @Override
    public void start() throws IllegalStateException {
        this.player.start();
    }

    /** {@inheritDoc} */
    @Override
    public void stop() throws IllegalStateException {
        this.player.stop();
    }

    /** {@inheritDoc} */
    @Override
    public void pause() throws IllegalStateException {
        this.player.pause();
    }

    /** {@inheritDoc} */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.player.setScreenOnWhilePlaying(screenOn);
    }

    /** {@inheritDoc} */
    @Override
    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    /** {@inheritDoc} */
    @Override
    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    /** {@inheritDoc} */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        this.player.seekTo(msec);
    }

    /** {@inheritDoc} */
    @Override
    public long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    /** {@inheritDoc} */
    @Override
    public long getDuration() {
        return this.player.getDuration();
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        this.player.release();
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        this.player.reset();
    }

    /** {@inheritDoc} */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.player.setVolume(leftVolume, rightVolume);
    }

    /** {@inheritDoc} */
    @Override
    public int getAudioSessionId() {
        return this.player.getAudioSessionId();
    }

    /** {@inheritDoc} */
    @Override
    public MediaInfo getMediaInfo() {
        return this.player.getMediaInfo();
    }

    /**
     * Logging requests are accepted and ignored.
     */
    @Override
    public void setLogEnabled(boolean enabled) {}

    /**
     * Always reports false, whatever state the player is in.
     */
    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.player.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.player.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.player.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.player.setOnInfoListener(listener);
    }

    @Override
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
        this.player.setOnTimedTextListener(listener);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        this.player.setAudioStreamType(streamType);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        this.player.setKeepInBackground(keepInBackground);
    }

    @Override
    public int getVideoSarNum() {
        return this.player.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return this.player.getVideoSarDen();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        this.player.setWakeMode(context, mode);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return this.player.getTrackInfo();
    }

    @Override
    public void setLooping(boolean isLooping) {
        this.player.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return this.player.isLooping();
    }

    /**
     * Returns object only when it is an instance of defaultValue's runtime class, and defaultValue
     * otherwise. With a null default there is nothing to check against, so object is cast
     * unchecked and a wrong type fails only later, at the caller's assignment.
     */
    protected <T> T castOrDefault(Object object, T defaultValue) {
        T result = defaultValue;
        if (defaultValue != null) {
            // noinspection unchecked
            Class<? extends T> clazz = (Class<? extends T>) defaultValue.getClass();
            // For example, a default of 0L with a Long object returns the object, while a default
            // of 0 (Integer) with a Long object keeps 0.
            if (clazz.isInstance(object)){
                result = clazz.cast(object);
            }
        } else {
            // noinspection unchecked
            result = (T) object;
        }
        return result;
    }
}
