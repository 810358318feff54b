/*
 * Implements UpDetailRepository by forwarding every call unchanged to an UpDetailRemoteRepository.
 * Uploader songs, profile, menus, batch favourites and follow actions therefore go straight to the
 * network layer with no caching.
 */
package com.bilibili.music.app.domain.updetail;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.remote.UpDetailRemoteRepository;

import java.util.List;

import rx.Observable;

public class UpDetailFacade implements UpDetailRepository {
    /**
     * Each facade builds its own remote repository in the constructor, and the follow methods
     * still reach the shared FollowRepository through it.
     */
    private final UpDetailRemoteRepository remote;
    public UpDetailFacade() {
        remote = new UpDetailRemoteRepository();
    }

    @Override
    public Observable<SongsPage> getUpMusic(long mid) {
        return remote.getUpMusic(mid);
    }

    @Override
    public Observable<UserInfo> getUpDetail(long mid) {
        return remote.getUpDetail(mid);
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getUgcMenus(long mid, int pn, int ps) {
        // pn and ps pass through untouched to the menu query.
        return remote.getUgcMenus(mid, pn, ps);
    }

    @Override
    public Observable<String> favoriteSongs(List<Long> sids, List<Long> menuIds) {
        return remote.favoriteSongs(sids, menuIds);
    }

    @Override
    public Observable<FollowResult> follow(long mid) {
        return remote.follow(mid);
    }

    @Override
    public Observable<FollowResult> unfollow(long mid) {
        return remote.unfollow(mid);
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        return remote.followStates();
    }
}
