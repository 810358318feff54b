package com.bilibili.studio.videoeditor.bgm;

import android.support.annotation.Keep;

/** The answer of the music library's tab request (EditorMaterialService.getBgmTabs); nothing reads it. */
@Keep
public class BgmTabList {
}
