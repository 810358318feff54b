package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** A song's mission info (the music info request's answer); no caller reads its fields yet. */
@Keep
public class BgmMissionInfo {
}
