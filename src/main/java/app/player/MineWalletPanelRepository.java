/*
 * Fetches the v2 wallet page. The query param is serialized to JSON with fastjson and posted
 * through WalletApi.requestWalletPanelV2, with the param's cookie as the Cookie header. The
 * enqueued call's outcome is relayed to the caller's ResultCallback3 as onSuccess or onError.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MineWalletPanelRepository implements MineWalletPanelSource {


    private WalletApi api;

    public MineWalletPanelRepository(Context context) {
        // The field is always null here, so each instance builds its own WalletApi on the payment
        // reporter; the context argument is not read.
        if(api == null) {
            api = ServiceFactory.create(WalletApi.class, PaymentReporter.getInstance().getReporter());
        }
    }

    @Override
    public void queryMineWalletPanel(QueryMineWalletPanelParam param, final ResultCallback3<ResultMineWalletPanelBean> callback) {
        String json = JSON.toJSONString(param);
        final RequestBody requestBody = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);


        final ApiCall<PaymentResponse<ResultMineWalletPanelBean>> apiCall =
                api.requestWalletPanelV2(requestBody, param.cookie);


        apiCall.enqueue(new PaymentCallback() {

            @Override
            public void onData(@NonNull Object data) {
                // The cast expects onData to receive the ResultMineWalletPanelBean itself, not the
                // PaymentResponse wrapper.
                handleResult((ResultMineWalletPanelBean) data);
            }

            public void handleResult(@NonNull ResultMineWalletPanelBean data) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }
}
