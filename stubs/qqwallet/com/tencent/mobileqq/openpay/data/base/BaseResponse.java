/*
 * Stand-in for the QQ wallet payment SDK (com.tencent.mobileqq.openpay), which no registry serves.
 * There is no QQ app on this device: the API reports QQ as not installed, so no payment starts.
 */
package com.tencent.mobileqq.openpay.data.base;

import android.os.Bundle;

public abstract class BaseResponse {
    public int retCode = -9999999;
    public String retMsg;
    public String apiName;

    public boolean isSuccess() {
        return retCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("retcode", retCode);
        bundle.putString("retmsg", retMsg);
        bundle.putString("apiname", apiName);
    }

    public void fromBundle(Bundle bundle) {
        retCode = bundle.getInt("retcode", -9999999);
        retMsg = bundle.getString("retmsg");
        apiName = bundle.getString("apiname");
    }

    public abstract boolean checkParams();
}
