/*
 * Implements the home-page repository over HomeApi and a CacheManager and delegates follow
 * operations to the FollowRepository singleton. Full pages are served cache-first: the cached copy
 * is emitted, then the network copy, and errors are held until both sources finish. Each swap
 * section keeps its own page counter on this instance, raised before every request, so repeated
 * calls walk through successive batches. Each swap batch is emitted after a 400 ms delay.
 */
package app.player;

import android.util.SparseIntArray;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.cache.CacheManager;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxCacheHelper;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.home.v2.HomePageV2;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class HomeRepositoryImpl implements HomeRepository {

    private CacheManager cache;
    private HomeApi homeApi;

    /**
     * Per-section page counters start at 0 and are pre-incremented, so the first request sends
     * page 1; a request that fails still uses up its page.
     */
    private int recommSongPage = 0;
    private int recommMenuPage = 0;
    private int albumPage = 0;
    private int missEvanPage = 0;
    /**
     * Counters keyed by cateType and moduleId; SparseIntArray.get returns 0 for a missing key,
     * which reads as no page requested yet.
     */
    private SparseIntArray cateSongPages = new SparseIntArray();
    private SparseIntArray sharkModulePages = new SparseIntArray();
    private int recommVideoPage = 0;

    private FollowRepository followRepository;

    public HomeRepositoryImpl(CacheManager cacheManager) {
        this.cache = cacheManager;
        this.homeApi = ServiceFactory.create(HomeApi.class);
        this.followRepository = FollowRepository.getInstance();
    }

    @Override
    public Observable<HomePage> getHomePage() {
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        ApiCall api = homeApi.getHomePage(accessKey);
        // Cache first, then network: concatDelayError subscribes to the network source after the
        // cache source ends and reports any error only after both have run, so a cache miss or
        // failure does not stop the network fetch.
        Observable<HomePage> homeObs = Observable.concatDelayError(
                RxCacheHelper.fromCache(cache, cache.generateKey(HomePage.class, "0"), HomePage.class),
                RxApiUtils.toCachedObservable(api, cache));
        // Work runs on the IO scheduler and results are delivered on the main thread; the true
        // flag lets items already queued reach the subscriber before a pending error.
        return homeObs
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler(), true);
    }

    @Override
    public Observable<List<SongDetail>> getRecommSongs(int size) {
        // The counter moves when this method is called, even if the returned Observable is never
        // subscribed.
        return RxApiUtils.toObservable(homeApi.fetchSwapRecommSong(++recommSongPage, size))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getRecommMenus() {
        return RxApiUtils.toObservable(homeApi.fetchSwapRecommMenu(++recommMenuPage, 6))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getAlbums() {
        return RxApiUtils.toObservable(homeApi.fetchSwapAlbums(++albumPage, 6))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<List<SongDetail>> getCateSongs(int cateType) {
        // Example: the first call for cateType 5 finds 0 and stores 1, the next stores 2, so pages
        // 1, 2 and on, of three songs each, are requested per category.
        if (cateSongPages.get(cateType) == 0) {
            cateSongPages.put(cateType, 1);
        } else {
            cateSongPages.put(cateType, cateSongPages.get(cateType) + 1);
        }
        return RxApiUtils.toObservable(homeApi.fetchSwapCateSong(cateType, cateSongPages.get(cateType), 3))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<List<VideoBean>> getRecommVideos() {
        return RxApiUtils.toObservable(homeApi.fetchSwapRecommVideo(++recommVideoPage, 4))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getMissEvanMenus() {
        return RxApiUtils.toObservable(homeApi.fetchSwapMissEvanMenu(++missEvanPage, 3))
                .delay(400, TimeUnit.MILLISECONDS);
    }

    /**
     * 返回第一级页面
     */
    public Observable<HomePageV2> getCachedHomeTab(int tabId) {
        // The key is captured when this method runs, so a later subscription still sends the key
        // from that moment.
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        Observable<HomePageV2> homeObs = Observable.concatDelayError(
                RxCacheHelper.fromCache(cache, cache.generateKey(HomePageV2.class, tabId + ""), HomePageV2.class).doOnNext(pageV2 -> pageV2.setIsCache(true)),
                RxApiUtils.toLazyObservable(() -> this.homeApi.getHomeTabPage(tabId, accessKey)).doOnNext(pageV2 -> {
                    // A network page is marked as not cached, stamped with tabId as its cache id
                    // and handed to cache.saveAsync; a null page is neither marked nor saved.
                    if (pageV2 != null) {
                        pageV2.setCacheId(tabId + "");
                        pageV2.setIsCache(false);
                        cache.saveAsync(pageV2);
                    }
                })
                );
        return homeObs;
    }

    /**
     * Network-only variant of getCachedHomeTab: nothing is read from or written to the cache and
     * no cache flag is set.
     */
    public Observable<HomePageV2> getHomeTab(int tabId) {
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";

        return RxApiUtils.toLazyObservable(() -> this.homeApi.getHomeTabPage(tabId, accessKey));
    }

    public Observable<HomePageV2.Module> getSharkModule(int moduleId) {
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // A module not seen before goes from 0 to 1, so its first refresh asks for page 1 and each
        // later one asks for the next page.
        sharkModulePages.put(moduleId, sharkModulePages.get(moduleId) + 1);
        return RxApiUtils.toObservable(homeApi.sharkModule(moduleId, sharkModulePages.get(moduleId), accessKey));
    }

    /**
     * Goes straight to the shared FollowRepository, so successful changes made here also appear on
     * its followStates stream.
     */
    @Override
    public Observable<FollowResult> follow(long upMid) {
        return followRepository.follow(upMid);
    }

    @Override
    public Observable<FollowResult> unfollow(long upMid) {
        return followRepository.unfollow(upMid);
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        return followRepository.followStates();
    }
}
