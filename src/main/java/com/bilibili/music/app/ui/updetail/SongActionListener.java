/*
 * Callbacks a song list page uses to reach its host page: hide or show the player, play all songs,
 * collect selected songs into folders, and load songs.
 */
package com.bilibili.music.app.ui.updetail;

import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

public interface SongActionListener {

    void setPlayerVisible(boolean visible);

    void playAll();

    void collectSongs(ArrayList<SongDetail> songs, List<FavoriteFolder> folders);

    void loadMoreSongs();
}
