/*
 * Declares the payment and recharge calls, each delivering its result asynchronously to the given
 * callback.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryRecharge;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;

/**
 * Payment and recharge calls. Each one reports through a ResultCallback3.
 */
public interface CashierService {

    //充值接口--充值面板
    void getRechargePanelInfo(JSONObject param, ResultCallback3<RechargePanelInfo> callback);

    //充值接口
    void requestRechargePayment(JSONObject param, ResultCallback3<JSONObject> callback);

    /**
     * Delivers a pay-parameter JSON object; in CashierServiceImpl this is the servicePayParam part
     * of the response.
     */
    void requestPayParamByCustomer(JSONObject param, ResultCallback3<JSONObject> callback);

    void requestAssetsPayParam(JSONObject param, ResultCallback3<JSONObject> callback);


    /**
     * In CashierServiceImpl, queryPayResult only sends a request after this call has succeeded,
     * because it queries the order returned here.
     */
    void getPayParam(JSONObject data, ResultCallback3<ChannelPayInfo> payParamCallback);

    void queryPayResult(ResultCallback3<ResultQueryPay> payResultCallback);

    //充值时主动调查支付结果
    void queryRechargeResult(ResultCallback3<ResultQueryRecharge> payResultCallback);
}
