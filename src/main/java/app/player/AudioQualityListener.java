/*
 * Callback invoked with two AudioQuality values when playback quality changes.
 */
package app.player;

import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

/**
 * 清晰度切换监听
 */

public interface AudioQualityListener {
    void onQualityChanged(AudioQuality audioQuality, AudioQuality audioQuality1);
}
