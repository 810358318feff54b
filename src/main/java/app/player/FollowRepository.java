/*
 * Singleton that follows or unfollows an uploader through FollowApi and broadcasts each successful
 * change on a shared PublishSubject. follow and unfollow build the request from the current
 * account, turn it into an Observable, and push an (uploader id, followed) pair only when the
 * result reports success. followStates exposes that stream read-only. Because the subject is a
 * PublishSubject, subscribers see only changes that happen after they subscribe.
 */
package app.player;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.member.FollowService;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FollowRepository implements FollowService {

    private final FollowApi api;
    /**
     * Shared by every caller of the singleton; each pair holds the uploader mid and true for
     * followed or false for unfollowed.
     */
    private final PublishSubject<Pair<Long, Boolean>> followChanges;

    /**
     * volatile together with the second null check inside the lock ensures only one instance is
     * built, even when threads race on first access.
     */
    private static volatile FollowRepository instance;
    public static FollowRepository getInstance() {
        if (instance == null) {
            synchronized (FollowRepository.class) {
                if (instance == null) {
                    instance = new FollowRepository();
                }
            }
        }
        return instance;
    }
    private FollowRepository() {
        api = ServiceFactory.create(FollowApi.class);
        followChanges = PublishSubject.create();
    }

    @Override
    public Observable<FollowResult> follow(long upMid) {
        long currentMid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(api.follow(currentMid, accessKey, upMid))
                .doOnNext(result -> {
                    if (result.isSuccess()) {
                        followChanges.onNext(Pair.of(upMid, true));
                    }
                });
    }

    @Override
    public Observable<FollowResult> unfollow(long upMid) {
        long currentMid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(api.unfollow(currentMid, accessKey, upMid))
                .doOnNext(result -> {
                    if (result.isSuccess()) {
                        followChanges.onNext(Pair.of(upMid, false));
                    }
                });
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        // asObservable hides the subject, so callers cannot push changes of their own.
        return followChanges.asObservable();
    }
}
