/*
 * Callback that AudioDataLoader invokes with its filtered audio list.
 */
package app.player;

import com.bilibili.studio.videoeditor.picker.bean.AudioItem;

import java.util.List;

/**
 * 音频加载的回调
 */
public interface AudioLoadListener {

    void onAudioLoaded(List<AudioItem> audios);
}
