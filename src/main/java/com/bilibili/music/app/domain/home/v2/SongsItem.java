/*
 * Holds a whole song list as one SONG view item.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

public class SongsItem extends ViewItem {
    public List<SongDetail> songs;

    public SongsItem(int moduleId, List<SongDetail> songs) {
        super(moduleId, HomePageV2.Type.SONG);
        // Keeps the module's list itself rather than a copy.
        this.songs = songs;
        this.id = moduleId;
    }
}
