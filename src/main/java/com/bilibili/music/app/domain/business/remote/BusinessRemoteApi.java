/*
 * Singleton BusinessApi backed by the Retrofit-style service. Each callback method reads the
 * account mid, and where needed the access key, from MusicContext's router. It then builds the
 * call, enqueues it with the caller's MusicApiCallback and returns it so the caller keeps a
 * handle. checkOrderState instead returns an Observable. notifyChange pushes BusinessEvents into a
 * PublishSubject that getOrderChanges exposes to subscribers.
 */
package com.bilibili.music.app.domain.business.remote;

import app.player.ApiCall;

import com.alibaba.fastjson.JSON;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.business.BusinessApi;
import com.bilibili.music.app.domain.business.BusinessEvent;
import com.bilibili.music.app.domain.business.MVPPrivilege;
import com.bilibili.music.app.domain.business.MusicOrderRequest;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BusinessRemoteApi implements BusinessApi {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BusinessRemoteApi instance;
    private BusinessApiService apiService;

    /**
     * A PublishSubject replays nothing, so subscribers see only events emitted after they
     * subscribe.
     */
    private PublishSubject<BusinessEvent> changes = PublishSubject.create();

    private BusinessRemoteApi() {
        // ServiceFactory.create registers the music response resolver if this is the first service
        // created.
        apiService = ServiceFactory.create(BusinessApiService.class);
    }

    public static BusinessRemoteApi getInstance() {
        if (instance == null) {
            instance = new BusinessRemoteApi();
        }

        return instance;
    }

    @Override
    public ApiCall getPaymentPage(MusicApiCallback<PaymentPage> callback) {
        ApiCall<GeneralResponse<PaymentPage>> call = apiService.getPaymentPage();
        // Asynchronous; the result reaches the callback through MusicApiCallback.onResponse.
        call.enqueue(callback);
        return call;
    }

    @Override
    public ApiCall createOrder(long goodsId, long itemId, long skuId, int num, MusicApiCallback<MusicOrderResult> callback) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // With no token the request still goes out, with an empty access_key.
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null
                ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey
                : "";
        // Argument order changes here. createOrder(10, 20, 30, 1, cb) with mid 7 calls
        // buildOrderBody(10, 20, 7, 1, 30), which gives goods_id 10, item_id 20, mid 7, num 1,
        // sku_id 30.
        ApiCall<GeneralResponse<MusicOrderResult>> call = apiService.createMusicOrder(buildOrderBody(goodsId, itemId, mid, num, skuId), accessKey, mid);
        call.enqueue(callback);
        return call;
    }

    /**
     * Public static so the body can be built without the singleton; mid comes third and skuId
     * last, unlike createOrder.
     */
    public static RequestBody buildOrderBody(long gooodsId, long itemId, long mid, int num, long skuId) {
        MusicOrderRequest.ParamsQuery query = new MusicOrderRequest.ParamsQuery();
        query.deviceInfo = "android";
        query.deviceType = 3;

        MusicOrderRequest orderRequest = new MusicOrderRequest();
        orderRequest.deviceParamsQuery = query;
        orderRequest.goods_id = gooodsId;
        orderRequest.item_id = itemId;
        orderRequest.mid = mid;
        orderRequest.num = num;
        orderRequest.sku_id = skuId;

        // fastjson leaves out the null fields by default, so the URLs, channel, IP and UA fields
        // do not appear in the body.
        String content = JSON.toJSONString(orderRequest);
        return RequestBody.create(MediaType.parse("application/json"), content);
    }

    @Override
    public ApiCall getOrderList(int pageNum, int pageSize, MusicApiCallback<OrderListPage> callback) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null
                ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey
                : "";
        ApiCall<GeneralResponse<OrderListPage>> call = apiService.getOrderList(accessKey, mid, pageNum, pageSize);
        call.enqueue(callback);
        return call;
    }

    @Override
    public ApiCall getPaidSongList(int pageNum, int pageSize, MusicApiCallback<List<SongDetail>> callback) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null
                ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey
                : "";
        ApiCall<GeneralResponse<List<SongDetail>>> call = apiService.getPaidSongList(accessKey, mid, pageNum, pageSize);
        call.enqueue(callback);
        return call;
    }

    @Override
    public ApiCall getMVPPrivilege(MusicApiCallback<List<MVPPrivilege>> callback) {
        ApiCall<GeneralResponse<List<MVPPrivilege>>> call = apiService.getMVPPrivilege();
        call.enqueue(callback);
        return call;
    }

    @Override
    public Observable<BusinessEvent> getOrderChanges() {
        // asObservable hides the subject, so outside code can only emit through notifyChange.
        return changes.asObservable();
    }

    @Override
    public void notifyChange(int type, boolean enabled, long userId) {
        BusinessEvent event = new BusinessEvent(type, enabled, userId);
        // Delivered to the current subscribers on the caller's thread unless they switch
        // schedulers themselves.
        changes.onNext(event);
    }

    @Override
    public Observable<String> checkOrderState(long orderId) {
        // Only mid is attached; the call is converted to an Observable rather than enqueued here.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        return RxApiUtils.toObservable(apiService.checkOrderState(orderId, mid));
    }
}
