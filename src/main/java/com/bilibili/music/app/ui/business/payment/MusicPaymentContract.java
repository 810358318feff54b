/*
 * Declares the view and presenter interfaces shared by the paid-song list, the payment page and
 * the order record screen. One PaymentPresenter type drives all three, and each fragment
 * implements every view method, leaving empty the ones it has no use for.
 */
package com.bilibili.music.app.ui.business.payment;

import app.player.LoadMoreScrollListener3;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

public interface MusicPaymentContract {
    interface PaymentView extends Callback<Presenter>{
        void startPayment(MusicOrderResult order);
        void showOrderList(OrderListPage orderListPage, boolean clearOld);
        void showPaymentPage(PaymentPage paymentPage);
        void showPaidSongs(List<SongDetail> songs, boolean clearOld);
        void showPayDialog(boolean onResult, MusicOrderResult result);
        void showLoadError();
        void hideLoadError();
        void dismissLoading();
    }

    /**
     * Extends LoadMoreCallback, so a presenter can be handed straight to a load-more scroll
     * listener; hasMore is declared again here as part of that callback.
     */
    interface Presenter extends LoadMoreScrollListener3.LoadMoreCallback, LifecyclePresenter {
        void createOrder(long goodsId, long skuId, long vipSkuId, int payType);
        void checkOrderState(MusicOrderResult payResult);
        void report(int type, boolean vipBuyAudio, long songOrLevel);
        void loadPayment();
        void refreshSongs();
        void refreshOrders();
        void loadMoreOrders();
        @Override
        boolean hasMore();
    }
}
