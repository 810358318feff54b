/*
 * Stand-in for the QQ wallet payment SDK (com.tencent.mobileqq.openpay), which no registry serves.
 * There is no QQ app on this device: the API reports QQ as not installed, so no payment starts.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(BaseApi api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
