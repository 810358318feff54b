/*
 * Runs searches for music, menus and musicians through a SearchApi proxy, each at 20 results per
 * page. Follow, unfollow and follow-state calls go to FollowRepository's shared instance.
 * getInstance builds the repository on its first call and returns that same instance afterwards.
 */
package com.bilibili.music.app.domain.search;

import app.player.FollowRepository;
import app.player.SearchApi;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.member.FollowService;

import rx.Observable;

public class SearchRepository implements SearchFollowSource {

    public static SearchRepository instance;
    private final FollowService followSource;
    private final SearchApi searchApi;

    private SearchRepository() {
        this.followSource = FollowRepository.getInstance();
        this.searchApi = ServiceFactory.create(SearchApi.class);
    }

    public static SearchRepository getInstance() {
        if (instance == null) {
            instance = new SearchRepository();
        }
        return instance;
    }

    /**
     * The second argument is the search type string: music here, menus and musician in the sibling
     * methods.
     */
    public Observable<SearchResult<SearchResult.MusicItem>> searchMusic(String qs, int pageNumber) {
        return RxApiUtils.toObservable(searchApi.searchMusic(qs, "music", pageNumber, 20));
    }

    public Observable<SearchResult<SearchResult.MenuItem>> searchMenu(String qs, int pageNumber) {
        return RxApiUtils.toObservable(searchApi.searchMenu(qs, "menus", pageNumber, 20));
    }

    public Observable<SearchResult<SearchResult.UserItem>> searchUser(String qs, int pageNumber) {
        // Only user search also sends the signed-in mid, read when the method is called.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        return RxApiUtils.toObservable(searchApi.searchUser(qs, "musician", pageNumber, 20, mid));
    }

    /**
     * These three methods add nothing and return followSource's Observables as they are.
     */
    @Override
    public Observable<FollowResult> follow(long uid) {
        return followSource.follow(uid);
    }

    @Override
    public Observable<FollowResult> unfollow(long uid) {
        return followSource.unfollow(uid);
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        return followSource.followStates();
    }
}
