/*
 * Serves buyer data over the network. Each load, add, update, delete and upload method builds a
 * request, enqueues it asynchronously, and passes success to SafeCallback.onSuccess and errors to
 * onFailure. It then returns the ApiCall to the caller. The list load and the single-buyer load
 * also keep their last successful result in fields, which getCachedBuyerList and getBuyerItemInfo
 * read back; both return null until a load succeeds. The single-buyer query body depends on the
 * BuyerItemLimitBean given to the constructor. The photo upload client is created on the first
 * upload and then reused.
 */
package com.mall.domain.buyer;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.BuyerService;
import common.JsonRequestBody;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.mall.base.SafeCallback;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.buyer.edit.BuyerItemInfoDataBean;
import com.mall.domain.buyer.edit.BuyerItemLimitBean;
import com.mall.domain.buyer.edit.BuyerItemQueryBean;
import com.mall.domain.buyer.edit.BuyerRepository;
import com.mall.domain.create.submit.customer.UploadPhotoBean;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 实现了切仓库，并能够与网络交互
 */
public class BuyerRepositoryImpl implements BuyerService, BuyerRepository {

    /**
     * Created in both constructors and shared by the list, query, add, update and delete calls.
     */
    private BuyerApiService apiService;
    private PhotoUploadApi photoUploadApi;
    /**
     * Last successful list response; null before the first success, and replaced by each later
     * success.
     */
    private BuyerListDataBean listData;
    /**
     * Last successful single-buyer response; a failed load leaves the previous value in place.
     */
    private BuyerItemInfoDataBean itemInfoData;
    /**
     * Null when the no-argument constructor is used; loadBuyerInfo then sends id 0 with all show
     * flags 0.
     */
    private BuyerItemLimitBean itemLimit;

    public BuyerRepositoryImpl() {
        if (apiService == null) {
            apiService = ServiceFactory.create(BuyerApiService.class);
        }
    }

    /**
     * Use this constructor before calling loadBuyerInfo, because that method takes its buyer id
     * and flags from itemLimit.
     */
    public BuyerRepositoryImpl(BuyerItemLimitBean itemLimit) {
        if (apiService == null) {
            apiService = ServiceFactory.create(BuyerApiService.class);
        }
        this.itemLimit = itemLimit;
    }

    /**
     * 获取购票人列表
     *
     * @param callback
     */
    @Override
    public ApiCall loadBuyerList(final SafeCallback<BuyerListDataBean> callback) {
        ApiCall<GeneralResponse<BuyerListDataBean>> call = apiService.loadBuyerList();
        call.enqueue(new MallApiCallback<BuyerListDataBean>() {
            @Override
            public void onSuccess(@NonNull BuyerListDataBean buyerListDataBean) {
                // The cache is stored before the callback runs, so code inside the callback that
                // calls getCachedBuyerList already sees the new list.
                listData = buyerListDataBean;
                callback.onSuccess(buyerListDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }

    @Override
    public BuyerListDataBean getCachedBuyerList() {
        return listData;
    }

    @Override
    public ApiCall loadBuyerInfo(final SafeCallback<BuyerItemInfoDataBean> callback) {
        // Without a limit bean, every field of this body stays at its default of 0.
        BuyerItemQueryBean bodyBean = new BuyerItemQueryBean();
        if (itemLimit != null) {
            // Calls from the buyer list page ask for photo, ID card and phone all together; a null
            // or any other pageFrom copies the flags from itemLimit, e.g. showPhone 1 and
            // showCardId 0 give telIsShow 1 and idCardIsShow 0.
            if ("buyerList".equals(itemLimit.pageFrom)) {
                bodyBean.buyerImageIsShow = 1;
                bodyBean.idCardIsShow = 1;
                bodyBean.telIsShow = 1;
            } else {
                bodyBean.buyerImageIsShow = itemLimit.showCardPhoto;
                bodyBean.telIsShow = itemLimit.showPhone;
                bodyBean.idCardIsShow = itemLimit.showCardId;
            }
            // The id is set on both branches.
            bodyBean.id = itemLimit.buyerId;
        }

        // JsonRequestBody serializes the bean's fields into the JSON body.
        ApiCall<GeneralResponse<BuyerItemInfoDataBean>> call = apiService.loadBuyerInfo(JsonRequestBody.toJsonBody(bodyBean));
        call.enqueue(new MallApiCallback<BuyerItemInfoDataBean>() {
            @Override
            public void onSuccess(@NonNull BuyerItemInfoDataBean buyerItemInfoDataBean) {
                itemInfoData = buyerItemInfoDataBean;
                callback.onSuccess(buyerItemInfoDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }

    @Override
    public BuyerItemInfoDataBean getBuyerItemInfo() {
        return itemInfoData;
    }

    @Override
    public ApiCall uploadPhoto(final SafeCallback<UploadPhotoBean> callback,
                               ByteArrayOutputStream writeStream) {
        // Created on first use only, then reused for later uploads by this instance.
        if (photoUploadApi == null)
            photoUploadApi = ServiceFactory.create(PhotoUploadApi.class);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The name is "android_" plus the current millisecond time; the same name goes in the file
        // part and in the file_name field.
        String fileName = "android_" + System.currentTimeMillis() + ".jpg";
        // toByteArray copies the whole stream content, which is sent as image/jpeg; the stream is
        // neither reset nor closed here.
        bodyBuilder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/jpeg"), writeStream.toByteArray()));
        // The remaining parts are plain text form fields sent alongside the file.
        bodyBuilder.addFormDataPart("for", "buyer");
        bodyBuilder.addFormDataPart("is_secret", "1");
        bodyBuilder.addFormDataPart("file_name", fileName);
        MultipartBody build = bodyBuilder.build();
        ApiCall<GeneralResponse<UploadPhotoBean>> call = photoUploadApi.uploadPhoto(build);
        call.enqueue(new MallApiCallback<UploadPhotoBean>() {
            @Override
            public void onSuccess(@NonNull UploadPhotoBean jsonObject) {
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }

    @Override
    public ApiCall updateBuyerInfo(final SafeCallback<BuyerEditResultBean> callback, BuyerItemBean bodyBean) {
        // No cache is touched on update, add or delete, so getCachedBuyerList and getBuyerItemInfo
        // keep returning the earlier data until it is loaded again.
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = apiService.updateBuyerInfo(JsonRequestBody.toJsonBody(bodyBean));
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {
            @Override
            public void onSuccess(@NonNull BuyerEditResultBean params) {
                callback.onSuccess(params);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }

    @Override
    public ApiCall addBuyerInfo(final SafeCallback<BuyerEditResultBean> callback, BuyerItemBean bodyBean) {
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = apiService.addBuyerInfo(JsonRequestBody.toJsonBody(bodyBean));
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {
            @Override
            public void onSuccess(@NonNull BuyerEditResultBean params) {
                callback.onSuccess(params);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }


    /**
     * Despite its name, this calls the delete endpoint with the id as a query parameter.
     */
    @Override
    public ApiCall editBuyer(final SafeCallback<BuyerEditResultBean> callback, long id) {
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = apiService.deleteBuyerInfo(id);
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {
            @Override
            public void onSuccess(@NonNull BuyerEditResultBean params) {
                callback.onSuccess(params);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }


}
