/*
 * Adapts an existing IMediaPlayer to the PlayerCommander interface by forwarding each player call
 * to the wrapped instance unchanged, exceptions included. The commander hooks are thin. prepare
 * sets a Uri data source and starts asynchronous preparation. prepareItem, setLogEnabled and
 * clearCallbacks do nothing, and the option lookups return the caller's default or null. No state
 * is kept besides the wrapped player, so the allowed call order and player states are those of the
 * underlying IMediaPlayer.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Package-private, so only code in app.player can create or extend it; subclasses there can build
 * on the protected castOrDefault helper.
 */
class MediaPlayerWrapper implements PlayerCommander {
    /**
     * Fixed at construction and used without null checks, so a null player makes the first
     * forwarded call throw NullPointerException.
     */
    final IMediaPlayer player;

    MediaPlayerWrapper(IMediaPlayer player) {
        this.player = player;
    }

    /**
     * Returns value when it is an instance of def's runtime class, otherwise def. For example,
     * castOrDefault(5, 0) gives 5, while castOrDefault("5", 0) gives 0 because a String is not an
     * Integer. When def is null, no check is made and value goes through an unchecked cast, so a
     * wrong type only shows up later as a ClassCastException where the caller assigns the result.
     */
    protected <T> T castOrDefault(Object value, T def) {
        if (def != null) {
            Class<?> clazz = def.getClass();
            if (clazz.isInstance(value)) {
                value = clazz.cast(value);
            } else {
                value = def;
            }
        }
        return (T) value;
    }

    @Override
    public IMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        player.setDataSource(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        player.setDataSource(mediaDataSource);
    }

    @Override
    public String getDataSource() {
        return player.getDataSource();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return player.getMediaInfo();
    }

    /**
     * The flag is ignored, and the wrapped player's logging is left as it was.
     */
    @Override
    public void setLogEnabled(boolean enable) {
    }

    /**
     * Reports false whatever the wrapped player's state is.
     */
    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        // Each listener setter hands the listener straight to the wrapped player, with no wrapping
        // or filtering in between.
        player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    @Override
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
        player.setOnTimedTextListener(listener);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        player.setKeepInBackground(keepInBackground);
    }

    @Override
    public int getVideoSarNum() {
        return player.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return player.getVideoSarDen();
    }

    @Override
    public void setWakeMode(Context context, int modeOfLocalPlayer) {
        player.setWakeMode(context, modeOfLocalPlayer);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return player.getTrackInfo();
    }

    @Override
    public void setLooping(boolean loop) {
        player.setLooping(loop);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    /**
     * Logs the Uri and player, sets the Uri as data source and starts asynchronous preparation.
     * Completion comes through the OnPreparedListener, so register it before calling. The
     * viewHolder argument is not used, and an IOException from setDataSource leaves prepareAsync
     * uncalled.
     */
    @Override
    public void prepare(Context context, VideoViewHolder viewHolder, Uri uri) throws IOException {
        BLog.i("AbsPlayerCommander", "preparing video -> " + uri + ", with " + player);
        player.setDataSource(context, uri);
        player.prepareAsync();
    }

    /**
     * Does nothing with the item, so no data source is set and no preparation starts on this path.
     */
    @Override
    public void prepareItem(Context context, VideoViewHolder viewHolder, IjkMediaPlayerItem item) {
    }

    /**
     * Ignores the key and returns defaultVal, so every lookup yields the caller's fallback, null
     * included.
     */
    @Override
    public <T> T getOption(String key, T defaultVal) {
        return defaultVal;
    }

    /**
     * Ignores both key and params and returns null.
     */
    @Override
    public Object getOption(String key, Object... params) {
        return null;
    }

    /**
     * The wrapper stores no callbacks of its own, and listeners already set on the wrapped player
     * stay registered.
     */
    @Override
    public void clearCallbacks() {
    }
}
