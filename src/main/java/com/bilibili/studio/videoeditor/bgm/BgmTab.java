package com.bilibili.studio.videoeditor.bgm;

import android.support.annotation.Keep;

import java.util.List;

/** A category of the music library: its id, name, cover and the tracks in it. */
@Keep
public class BgmTab {
    public long id;
    public String name;
    public String coverUrl;
    public List<Bgm> children;
}
