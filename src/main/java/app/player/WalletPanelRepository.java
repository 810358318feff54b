/*
 * Fetches the first-version wallet panel. The QueryWalletPanelParam is serialized to JSON with
 * fastjson and posted through WalletApi.requestWalletPanel, with the param's cookie as the Cookie
 * header. The enqueued call's outcome is relayed to the ResultCallback3. It follows the same steps
 * as MineWalletPanelRepository against the older getUserWallet endpoint.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WalletPanelRepository
        implements WalletPanelSource {

    /**
     * Protected and not final, so subclasses and classes in app.player can reach or replace the
     * client after construction.
     */
    protected WalletApi api;

    /**
     * The field is always null in a new instance, so every repository builds its own WalletApi on
     * the payment reporter's client.
     */
    public WalletPanelRepository(Context context){
        if (api == null){
            api = ServiceFactory.create(WalletApi.class, PaymentReporter.getInstance().getReporter());
        }
    }

    @Override
    public void queryWalletPanel(QueryWalletPanelParam param, final ResultCallback3<ResultWalletPanelBean> callback) {

        String json = JSON.toJSONString(param);
        final RequestBody requestBody = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);


        final ApiCall<PaymentResponse<ResultWalletPanelBean>> apiCall =
                api.requestWalletPanel(requestBody, param.cookie);


        apiCall.enqueue(new PaymentCallback() {

            @Override
            public void onData(@NonNull Object data) {
                // The cast assumes onData receives the unwrapped ResultWalletPanelBean; any other
                // type would throw ClassCastException.
                handleResult((ResultWalletPanelBean) data);
            }

            public void handleResult(@NonNull ResultWalletPanelBean data) {
                // A null callback silently discards both outcomes.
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
}
