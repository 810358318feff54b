/*
 * Wraps an AudioItem as a BgmLocalEntry by passing it straight to the superclass constructor.
 */
package com.bilibili.studio.videoeditor.bgm;

import com.bilibili.studio.videoeditor.picker.bean.AudioItem;

public class BgmAudioItemEntry extends BgmLocalEntry {

    public BgmAudioItemEntry(AudioItem audioItem) {
        super(audioItem);
    }
}
