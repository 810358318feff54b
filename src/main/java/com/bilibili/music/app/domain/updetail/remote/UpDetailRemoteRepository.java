/*
 * Implements UpDetailRepository against UpDetailApiService and turns each ApiCall into an
 * Observable through RxApiUtils. Calls made for the signed-in user first read the access token,
 * and send mid 0 with an empty key when there is none. follow, unfollow and followStates go to the
 * shared FollowRepository instance.
 */
package com.bilibili.music.app.domain.updetail.remote;

import app.player.FollowRepository;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.SongsPage;
import com.bilibili.music.app.domain.updetail.UpDetailRepository;

import java.util.List;

import rx.Observable;

public class UpDetailRemoteRepository implements UpDetailRepository {
    private UpDetailApiService upDetailApi;
    private FollowRepository memberRepo;

    public UpDetailRemoteRepository() {
        if (upDetailApi == null) {
            upDetailApi = ServiceFactory.create(UpDetailApiService.class);
        }
        memberRepo = FollowRepository.getInstance();
    }

    @Override
    public Observable<SongsPage> getUpMusic(long mid) {
        // The list query uses fixed arguments: sortBy 0, sortType 0 and isAll true.
        return RxApiUtils.toObservable(upDetailApi.queryUpMusic(mid, 0, 0, true));
    }

    @Override
    public Observable<UserInfo> getUpDetail(final long upId) {
        final String accessKey;
        final long myMid;
        // mid and key are read only when a token exists, so a logged-out request carries mid 0
        // rather than whatever id the account service returns.
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
            myMid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        } else {
            accessKey = "";
            myMid = 0;
        }
        // The uploader id goes out as its decimal string, so 12345 becomes "12345".
        return RxApiUtils.toObservable(upDetailApi.queryUpDetail(myMid, String.valueOf(upId)
                , accessKey));
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getUgcMenus(final long mid, int pn, int ps) {
        return RxApiUtils.toObservable(upDetailApi.queryUgcMenu(mid, pn, ps));
    }

    @Override
    public Observable<String> favoriteSongs(List<Long> sids, List<Long> menuIds) {
        final String accessKey;
        final long myMid;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
            myMid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        } else {
            accessKey = "";
            myMid = 0;
        }
        // Both id lists become strings before the request, and a null or empty list is sent as an
        // empty string.
        return RxApiUtils.toObservable(upDetailApi.favoriteSelectedSongs(myMid, accessKey, joinIds(sids), joinIds(menuIds)));
    }

    /**
     * Joins ids with commas and no trailing separator: [3, 7, 9] gives "3,7,9", [3] gives "3", and
     * null or empty gives "".
     */
    private String joinIds(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null && !ids.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i));
                // The comma goes only between entries, never after the last one.
                if (i != ids.size() - 1)
                    sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public Observable<FollowResult> follow(long mid) {
        return memberRepo.follow(mid);
    }

    @Override
    public Observable<FollowResult> unfollow(long mid) {
        return memberRepo.unfollow(mid);
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        return memberRepo.followStates();
    }
}
