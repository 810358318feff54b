/*
 * Contract for the paid-content features: payment page, order creation, order and paid-song
 * listing, privileges, and order checks. Callback methods return the ApiCall so callers can manage
 * it. notifyChange and getOrderChanges form an in-process event channel.
 */
package com.bilibili.music.app.domain.business;

import app.player.ApiCall;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

import rx.Observable;

public interface BusinessApi {

    /**
     * 商品购买页
     */
    ApiCall getPaymentPage(MusicApiCallback<PaymentPage> callback);

    /**
     * 创建商品订单
     *
     * @param num     购买数量
     */
    ApiCall createOrder(long goodsId, long itemId, long skuId, int num, MusicApiCallback<MusicOrderResult> callback);

    /**
     * 订单分页列表
     */
    ApiCall getOrderList(int pageNum, int pageSize, MusicApiCallback<OrderListPage> callback);

    /**
     * 已购买的音频曲目分页列表
     */
    ApiCall getPaidSongList(int pageNum, int pageSize, MusicApiCallback<List<SongDetail>> callback);

    /**
     * MVP会员特权
     */
    ApiCall getMVPPrivilege(MusicApiCallback<List<MVPPrivilege>> callback);

    /**
     * 检查订单状态
     */
    Observable<String> checkOrderState(long orderId);

    /**
     * 推送状态修改事件
     */
    void notifyChange(int type, boolean enabled, long userId);

    /**
     * Stream of the events passed to notifyChange; BusinessRemoteApi backs it with a
     * PublishSubject.
     */
    Observable<BusinessEvent> getOrderChanges();
}
