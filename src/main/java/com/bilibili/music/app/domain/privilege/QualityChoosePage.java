/*
 * Describes the audio quality choices and a tip string. Both start empty and non-null, so a
 * missing key leaves them usable.
 */
package com.bilibili.music.app.domain.privilege;

import android.support.annotation.Keep;

import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.Collections;
import java.util.List;

@Keep
public class QualityChoosePage {

    public List<AudioQuality> qualities = Collections.emptyList();
    public String tip = "";
}
