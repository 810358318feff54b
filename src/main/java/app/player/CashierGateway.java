package app.player;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;

/**
 * The cashier's requests to the payment server: the order's pay channels, the pay parameters of
 * the channel picked, and the order's result.
 */
public interface CashierGateway {
    void getCashierInfo(JSONObject data, ResultCallback3<CashierInfo> callback);

    void getPayParam(JSONObject data, ResultCallback3<ChannelPayInfo> callback);

    void queryPayResult(ResultCallback3<ResultQueryPay> callback);

    /** Whether the channels came from a load started before the cashier asked; a plain gateway loads on demand. */
    default boolean isRequestInProgress() {
        return false;
    }
}
