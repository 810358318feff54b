/*
 * Supplies the current media's title, URL, position, duration, frame size, rotation and live flag,
 * and accepts seeks; getMediaAsset may return null.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IjkMediaAsset;

public interface MediaInfoProvider {
    String getTitle();

    String getUrl();

    long getCurrentPosition();

    long getDuration();

    @Nullable
    IjkMediaAsset getMediaAsset();

    int getVideoWidth();

    int getVideoHeight();

    int getRotation();

    void seekTo(long time);

    boolean isLive();
}
