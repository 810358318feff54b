/*
 * Stand-in for the QQ wallet payment SDK (com.tencent.mobileqq.openpay), which no registry serves.
 * There is no QQ app on this device: the API reports QQ as not installed, so no payment starts.
 */
package com.tencent.mobileqq.openpay.data.pay;

import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
    public String transactionId;
    public String payTime;
    public String callbackUrl;
    public String totalFee;
    public String spData;
    public int payChannel;

    /** Whether QQ wallet handed the payment on to WeChat. */
    public boolean isPayByWeChat() {
        return payChannel == 1;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("paychanneltype", String.valueOf(payChannel));
        bundle.putString("transactionid", transactionId);
        bundle.putString("paytime", payTime);
        bundle.putString("callbackurl", callbackUrl);
        bundle.putString("totalfee", totalFee);
        bundle.putString("spdata", spData);
        bundle.putString("serialnumber", serialNumber);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        payChannel = Integer.parseInt(bundle.getString("paychanneltype", "0"));
        transactionId = bundle.getString("transactionid");
        payTime = bundle.getString("paytime");
        callbackUrl = bundle.getString("callbackurl");
        totalFee = bundle.getString("totalfee");
        spData = bundle.getString("spdata");
        serialNumber = bundle.getString("serialnumber");
    }

    @Override
    public boolean checkParams() {
        return retCode != -9999999;
    }
}
