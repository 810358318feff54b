/*
 * Buyer operations that run asynchronously. Each method that returns an ApiCall reports through
 * the given SafeCallback and returns its call; getBuyerItemInfo reads the last single buyer that
 * loaded.
 */
package com.mall.domain.buyer.edit;

import app.player.ApiCall;

import com.mall.base.SafeCallback;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;

import java.io.ByteArrayOutputStream;

public interface BuyerRepository {

    /**
     * 删除购票人
     *
     * @param callback
     * @param id
     */
    ApiCall editBuyer(SafeCallback<BuyerEditResultBean> callback, long id);

    /**
     * Takes no buyer id; the implementation reads it from state supplied when it was constructed.
     */
    ApiCall loadBuyerInfo(SafeCallback<BuyerItemInfoDataBean> callback);

    BuyerItemInfoDataBean getBuyerItemInfo();

    ApiCall addBuyerInfo(SafeCallback<BuyerEditResultBean> callback, BuyerItemBean bodyBean);

    ApiCall updateBuyerInfo(SafeCallback<BuyerEditResultBean> callback, BuyerItemBean bodyBean);

    /**
     * The stream's full contents are uploaded as one JPEG file.
     */
    ApiCall uploadPhoto(SafeCallback<UploadPhotoBean> callback, ByteArrayOutputStream writeStream);
}
