package com.bilibili.studio.videoeditor.bgm;

import android.support.annotation.Keep;

import java.util.List;

/** Where a library track can be downloaded from: its CDN addresses, the first one preferred. */
@Keep
public class BgmDynamic {
    public List<String> cdns;
}
