/*
 * Turns typed queries into background searches whose results, or an error response, reach the
 * subscriber a subclass supplies. Queries go through a PublishSubject, each search runs through
 * the subclass's blocking search method, and a failure is turned into a new response object
 * carrying a message, so one bad request does not end the query stream. onRelease tears the stream
 * down.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.followingcard.net.entity.response.SearchResp;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import tv.danmaku.android.log.BLog;

public abstract class BaseSearchPresenter<T extends SearchResp>
        implements SearchContract2.SearchPresenter {

    protected SearchContract2.SearchView2 view;

    private Subscription subscription;

    private PublishSubject<String> querySubject;

    public BaseSearchPresenter(SearchContract2.SearchView2 view) {
        this.view = view;

        querySubject = PublishSubject.create();
        // Waits for 300 ms of quiet and drops empty queries. switchMap discards an older search
        // once a newer query arrives, so only the latest result reaches the subscriber. The subject
        // is subscribed at once (each search runs on a new thread), so a query sent right after
        // this constructor, such as a page's first one, is not lost.
        subscription = querySubject.debounce(300, TimeUnit.MILLISECONDS)
                .filter(s -> s.length() > 0)
                .switchMap(this::fetchTopics)
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscriber());
    }

    /**
     * Called from the constructor, before a subclass's field initializers and constructor body
     * run, so the subscriber must not depend on them.
     */
    public abstract Subscriber<T> createSubscriber();

    @Override
    public void onSearch(String query) {
        querySubject.onNext(query);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {
        // After this, onSearch still feeds the subject but nothing is subscribed, so queries are
        // dropped.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private Observable<T> fetchTopics(String query) {
        return Observable.fromCallable(() -> {
            return search(query);
        }).subscribeOn(Schedulers.newThread()).onErrorReturn(throwable -> {
            // Stays null, and null is emitted, when reflective creation fails.
            T resp = null;
            Type genType = getClass().getGenericSuperclass();
            // Reads the response class from the type argument; this needs the concrete presenter
            // to extend BaseSearchPresenter directly with a concrete type, as UserSearchPresenter
            // does with UserSearchResp.
            Class<T> clazz = (Class<T>) ((genType instanceof ParameterizedType) ? ((ParameterizedType) genType).getActualTypeArguments()[0] : genType);
            if (clazz != null) {
                try {
                    // The response type needs a no-argument constructor reachable by reflection;
                    // otherwise the exception is logged.
                    resp = clazz.getDeclaredConstructor().newInstance();
                    // A server error with a non-empty message shows that message; any other
                    // failure, such as an IOException, gets the bad-network string.
                    if (throwable instanceof BiliApiException && !TextUtils.isEmpty(throwable.getMessage())) {
                        resp.errMessage = throwable.getMessage();
                    } else {
                        resp.errMessage = AppHolder.getApplication().getResources().getString(R.string.following_search_bad_network);
                    }
                } catch (InstantiationException e) {
                    BLog.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    BLog.printStackTrace(e);
                } catch (NoSuchMethodException e) {
                    BLog.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    BLog.printStackTrace(e);
                }
            }
            return resp;
        });
    }

    public abstract T search(String query)
            throws BiliApiException, BiliApiParseException, HttpException, IOException;
}
