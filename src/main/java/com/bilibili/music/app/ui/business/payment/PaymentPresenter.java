/*
 * Drives the music payment screens through the BusinessApi repository. It fetches the payment
 * page, pages through orders and paid songs, creates orders and polls an order's state, handing
 * each result to the view. Most callbacks reach the view only while attachState is 0. attach sets
 * it to 0; detach sets it to 1 and also cancels the order-state polling subscription. Order and
 * song paging share the page, loading, hasMore and firstLoad fields. A refresh of either list
 * therefore resets page to 1, and a pending request of one kind blocks a new request of the other.
 */
package com.bilibili.music.app.ui.business.payment;

import android.support.annotation.NonNull;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.business.BusinessApi;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PaymentPresenter implements MusicPaymentContract.Presenter {

    private MusicPaymentContract.PaymentView view;
    private BusinessApi repository;
    /**
     * Holds the polling stream started by checkOrderState, so that detach can cancel it.
     */
    private Subscription subscription;

    /**
     * 0 means attached, which is both the initial value and the value set by attach; 1 means
     * detached. Callbacks test for 0 before touching the view.
     */
    private int attachState = 0;
    /**
     * Set when a song or order request starts, and cleared only by a callback that runs while
     * attached. While it is true, loadSongs and loadOrders return without sending a request.
     */
    private boolean loading;
    /**
     * Next page number to request. Refreshes set it to 1, and each successful page advances it by
     * one.
     */
    private int page;
    private boolean hasMore;
    /**
     * Makes hideLoadError run only for the first list request this presenter sends, not for later
     * pages.
     */
    private boolean firstLoad = true;

    public PaymentPresenter(MusicPaymentContract.PaymentView view, BusinessApi repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void loadPayment() {
        view.hideLoadError();
        repository.getPaymentPage(new MusicApiCallback<PaymentPage>() {
            @Override
            public void onResult(@NonNull PaymentPage page) {
                if (attachState == 0) {
                    view.showPaymentPage(page);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (attachState == 0) {
                    view.showLoadError();
                }
            }
        });
    }

    @Override
    public void checkOrderState(final MusicOrderResult orderResult) {
        // Queries the order state three times, 10 seconds apart, until one reports a state other than "0"
        subscription = Observable.merge(queryOrderState(orderResult, 0),
                queryOrderState(orderResult, 10),
                queryOrderState(orderResult, 20))
                .takeUntil((orderState) -> !orderState.equals("0"))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((orderStateList) -> {
                    // finished is true if any collected state is not "0". For example, ["0","2"]
                    // gives true after the second query, while ["0","0","0"] gives false only once
                    // all three queries are done.
                    boolean finished = false;
                    for (String state : orderStateList) {
                        if (!state.equals("0")) {
                            finished = true;
                            break;
                        }
                    }
                    view.showPayDialog(finished, orderResult);
                }, RxErrorAction.createWithTag("checkOrderState"));
    }

    /**
     * delaySubscription holds back the request by delay seconds, and timeout gives each query 10
     * seconds. Any error, including a timeout, becomes "0", so a failed query counts as unfinished
     * instead of ending the merged stream with an error.
     */
    private Observable<String> queryOrderState(final MusicOrderResult orderResult, int delay) {
        return repository.checkOrderState(orderResult.orderId)
                .delaySubscription(delay, TimeUnit.SECONDS)
                .timeout(10, TimeUnit.SECONDS)
                .onErrorResumeNext((err) -> Observable.just("0"));
    }

    @Override
    public void report(int status, boolean backup, long musicId) {
        repository.notifyChange(status, backup, musicId);
    }

    /**
     * Resets to the first page and passes clean = true so the view replaces its list. If a request
     * is already loading, page is still reset but no new request is sent.
     */
    @Override
    public void refreshOrders() {
        page = 1;
        loadOrders(true);
    }

    @Override
    public void loadMoreOrders() {
        loadOrders(false);
    }

    @Override
    public void refreshSongs() {
        page = 1;
        loadSongs(true);
    }

    private void loadSongs(boolean clean) {
        if (!loading) {
            loading = true;
            if (firstLoad) {
                view.hideLoadError();
                firstLoad = false;
            }
            // Pages hold 30 songs. hasMore is true only when a full page came back: 30 songs gives
            // true, 12 gives false.
            repository.getPaidSongList(page, 30, new MusicApiCallback<List<SongDetail>>() {
                @Override
                public void onResult(@NonNull List<SongDetail> songDetailList) {
                    if (attachState == 0) {
                        loading = false;
                        hasMore = songDetailList.size() >= 30;
                        page++;
                        view.showPaidSongs(songDetailList, clean);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (attachState == 0) {
                        view.showLoadError();
                        loading = false;
                    }
                }
            });
        }
    }

    private void loadOrders(boolean clean) {
        if (!loading) {
            loading = true;
            if (firstLoad) {
                view.hideLoadError();
                firstLoad = false;
            }
            repository.getOrderList(page, 30, new MusicApiCallback<OrderListPage>() {
                @Override
                public void onResult(@NonNull OrderListPage orderListPage) {
                    if (attachState == 0) {
                        loading = false;
                        // Unlike songs, orders take hasMore from the page's last flag rather than
                        // from the item count.
                        hasMore = !orderListPage.last;
                        page++;
                        view.showOrderList(orderListPage, clean);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (attachState == 0) {
                        view.showLoadError();
                        loading = false;
                    }
                }
            });
        }
    }

    /**
     * On success the new order goes straight to startPayment. On failure the view's loading
     * indicator is dismissed.
     */
    @Override
    public void createOrder(long itemId, long uid, long quantity, int orderType) {
        repository.createOrder(itemId, uid, quantity, orderType, new MusicApiCallback<MusicOrderResult>() {
            @Override
            public void onResult(@NonNull MusicOrderResult musicOrderResult) {
                view.startPayment(musicOrderResult);
            }

            @Override
            public void onError(Throwable t) {
                if (attachState == 0) {
                    view.dismissLoading();
                }
            }
        });
    }

    @Override
    public void loadMore() {
        loadSongs(false);
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void attach() {
        attachState = 0;
    }

    /**
     * Cancels order-state polling only if it is still active. Later list and payment callbacks see
     * attachState 1 and skip the view.
     */
    @Override
    public void detach() {
        attachState = 1;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
