/*
 * Remote lookups for song data, each returning an rx Observable keyed by numeric ids: a song, its
 * detail, categories, a menu, and a play count for an aid and cid pair.
 */
package com.bilibili.music.app.domain.song;

import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

import rx.Observable;

public interface SongRemoteSource {

    Observable<Song> fetchSong(long sid);

    Observable<Song> fetchSongDetail(long sid);

    Observable<List<SongDetail.SongCate>> fetchSongCategories(long aid);

    Observable<MenuListPage.Menu> fetchMenu(long menuId);

    Observable<Integer> fetchPlayCount(long aid, long cid);
}
