/*
 * Supplies the signed-in user's profile data as Observables over UserApi. Each method reads the
 * current account's mid and access key when it is called, using an empty key when there is no
 * token. It then builds one request and converts it with RxApiUtils.toObservable. The
 * collected-menu request carries a cache setting, so it is forced onto the network whenever
 * NetworkMonitor reports an online connection.
 */
package app.player;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.BasePageBean;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.MineSource;
import com.bilibili.music.app.domain.mine.UploaderInfo;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.okretro.GeneralResponse;

import rx.Observable;

/**
 * 用户仓库
 */

public class UserRepository2 implements MineSource {

    private UserApi userApi;

    public UserRepository2() {
        userApi = ServiceFactory.create(UserApi.class);
    }

    @Override
    public Observable<UserInfo> getUserInfo() {
        // mid and accessKey are read on every call, so switching accounts affects the next request
        // without rebuilding this repository.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(userApi.getUserInfo(mid, accessKey));
    }

    @Override
    public Observable<Integer> getUnreadCount() {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(userApi.getPaidSongAmount(mid, accessKey));
    }

    @Override
    public Observable<MenuListPage> getMenuList(int pageIndex, int pageSize, int type) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // Example: a page requested offline is not forced and may be answered from the cached
        // response, while the same request made online goes to the network.
        ApiCall<GeneralResponse<MenuListPage>> request =
                userApi.getCollectMenus(mid, accessKey, pageIndex, pageSize, type);
        // when online, fetch from the network instead of the cache
        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            request.forceNetwork();
        }

        return RxApiUtils.toObservable(request);
    }

    /**
     * Not part of MineSource; pageIndex and pageSize pass straight to getFollowedUppers, which
     * takes them before mid.
     */
    public Observable<BasePageBean<UploaderInfo>> getFollowedUploaders(int pageIndex, int pageSize) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(userApi.getFollowedUppers(pageIndex, pageSize, mid, accessKey));
    }
}
