/*
 * Fetches three kinds of wallet records, consumption, recharge and coupon, from one
 * QueryWalletRecordParam type. Each query runs the same pipeline: serialize the param to JSON with
 * fastjson, then post it through the matching WalletApi method with the param's cookie as the
 * Cookie header. The call is then enqueued and its data or error relayed to the caller's
 * ResultCallback3. The three methods share nothing but the api client and keep no state between
 * calls.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultConsumeListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultCouponListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultRechargeListBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WalletRecordRepository
        implements WalletRecordSource {

    /**
     * Protected and not final, so subclasses or package classes may replace the client after
     * construction; every query reads it at call time.
     */
    protected WalletApi api;

    /**
     * api is always null at this point, so each instance creates its own WalletApi on the shared
     * payment reporter's client. The context argument is not read.
     */
    public WalletRecordRepository(Context context){
        if (api == null){
            api = ServiceFactory.create(WalletApi.class, PaymentReporter.getInstance().getReporter());
        }
    }

    @Override
    public void queryConsumeRecords(QueryWalletRecordParam param, final ResultCallback3<ResultConsumeListBean> callback) {


        // The same param object supplies both the body and, through param.cookie, the header
        // value, which is passed through unchanged.
        String json = JSON.toJSONString(param);
        final RequestBody requestBody = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);



        final ApiCall<PaymentResponse<ResultConsumeListBean>> apiCall =
                api.requestConsumeList(requestBody, param.cookie);
        // The outcome reaches the caller only through callback; queryConsumeRecords itself returns
        // nothing.
        apiCall.enqueue(new PaymentCallback() {

            @Override
            public void onData(@NonNull Object data) {
                // Casting to ResultConsumeListBean requires PaymentCallback to pass the inner bean
                // rather than the PaymentResponse.
                handleResult((ResultConsumeListBean) data);
            }

            public void handleResult(@NonNull ResultConsumeListBean data) {
                // With a null callback the records are dropped without notice.
                if (callback != null)
                    callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null)
                    callback.onError(t);
            }
        });
    }

    @Override
    public void queryRechargeRecords(QueryWalletRecordParam param, final ResultCallback3<ResultRechargeListBean> callback) {

        String json = JSON.toJSONString(param);
        final RequestBody requestBody = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);


        // Same pipeline as queryConsumeRecords, only routed to requestRechargeList and typed for
        // ResultRechargeListBean.
        final ApiCall<PaymentResponse<ResultRechargeListBean>> apiCall =
                api.requestRechargeList(requestBody, param.cookie);


        apiCall.enqueue(new PaymentCallback() {

            @Override
            public void onData(@NonNull Object data) {
                // A response of any other type here would throw ClassCastException inside the
                // callback.
                handleResult((ResultRechargeListBean) data);
            }

            public void handleResult(@NonNull ResultRechargeListBean data) {
                if (callback != null)
                    callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null)
                    callback.onError(t);
            }
        });
    }

    @Override
    public void queryCouponRecords(QueryWalletRecordParam param, final ResultCallback3<ResultCouponListBean> callback) {
        String json = JSON.toJSONString(param);
        final RequestBody requestBody = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);


        // Same pipeline again, routed to the coupon endpoint under /paywallet/coupon and typed for
        // ResultCouponListBean.
        final ApiCall<PaymentResponse<ResultCouponListBean>> apiCall =
                api.requestCouponList(requestBody, param.cookie);

        apiCall.enqueue(new PaymentCallback() {

            @Override
            public void onData(@NonNull Object data) {
                handleResult((ResultCouponListBean) data);
            }

            public void handleResult(@NonNull ResultCouponListBean data) {
                if (callback != null)
                    callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                // Failures are forwarded unchanged; a null callback drops them.
                if (callback != null)
                    callback.onError(t);
            }
        });
    }
}
