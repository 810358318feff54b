/*
 * Defines the data an uploader page needs: the uploader's songs, profile, paged menus and batch
 * favouriting, on top of the follow operations inherited from FollowService; every result arrives
 * as an Observable.
 */
package com.bilibili.music.app.domain.updetail;

import com.bilibili.music.app.domain.member.FollowService;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;

import java.util.List;

import rx.Observable;

public interface UpDetailRepository extends FollowService {

    Observable<SongsPage> getUpMusic(long mid);
    Observable<UserInfo> getUpDetail(long mid);
    /**
     * 根据up主mid分页查询他的歌单
     * @return Observable<List<MenuListPage.Menu>> 歌单列表
     */
    Observable<List<MenuListPage.Menu>> getUgcMenus(long mid, int pn, int ps);

    /**
     * 提交收藏多首歌到多个歌单
     */
    Observable<String> favoriteSongs(List<Long> sids, List<Long> menuIds);
}
