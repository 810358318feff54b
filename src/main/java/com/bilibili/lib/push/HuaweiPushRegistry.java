/*
 * Obtains a push token through the HMS client that HuaweiHmsProxyHandler delivers on connect. The
 * connect callback stores the client and, while started, either degrades on a nonzero code or
 * requests a token. enable also requests one in case the client is already connected. A token
 * request only starts delivery: the token itself arrives in onTokenReceived, which caches,
 * persists and reports it, and replays a register call deferred through tokenPending. Shared state
 * is guarded by this instance's monitor.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.huawei.hms.support.api.push.service.HmsMsgService;

final class HuaweiPushRegistry implements PushRegistry {
    static final Class<?>[] receivers = new Class<?>[]{
            HuaweiMessageReceiver.class, HuaweiPushReceiver.class, HmsMsgService.class
    };

    private PushHost manager;
    //是否已启用
    private boolean started;
    //token 到达前调用了 register，待 token 到达后补做
    private boolean tokenPending = false;
    /**
     * Retries left for the two status codes handled in requestToken; reset to 1 after a success or
     * a final failure.
     */
    private int retryCount = 1;
    //华为推送apiClient
    @Nullable
    private HuaweiApiClient apiClient;

    HuaweiPushRegistry(@NonNull PushHost manager) {
        this.manager = manager;
        // Takes the same monitor as enable and disable, so a connect and a state change never
        // interleave.
        HuaweiHmsProxyHandler.registerConnectCallback((retCode, client) -> {
            synchronized (this) {
                this.apiClient = client;
                if (started) {
                    if (retCode != 0) {
                        onRegisterDegraded(retCode);
                    } else {
                        requestToken();
                    }
                }
            }
        });
    }

    @Override
    public void enable(Context context) {
        synchronized (this) {
            started = true;
            // If the client is not connected yet, requestToken does nothing, and the connect
            // callback makes the request when it arrives because started is already true.
            requestToken();
        }
        PushUtils.setComponentsEnabled(context, true, receivers);
    }

    @Override
    public void disable(Context context) {
        synchronized (this) {
            started = false;
        }
        PushUtils.setComponentsEnabled(context, false, receivers);
    }

    @Override
    public synchronized void register(Context context) {
        // Checks the in-memory token, not the persisted one that getToken reads, so register is
        // deferred until onTokenReceived has run in this process.
        if (token != null) {
            AppLifecycleHandler.reportRegister(context, token, getType());
        } else {
            tokenPending = true;
        }
    }

    @Override
    public void unregister(Context context) {
        AppLifecycleHandler.reportUnregister(context, getCachedToken(), getType());
    }

    @Override
    public String getToken(Context context) {
        // "-1" is returned when no token was stored or the preferences cannot be read.
        String huaweiToken = "-1";
        try {
            SharedPreferences preferences = context.getSharedPreferences("sp_hw_task_info", Context.MODE_PRIVATE);
            huaweiToken = preferences.getString("sp_task_token_key", "-1");
        } catch (Exception e) {
            PushLogger.e("HuaweiPushRegistry", e.getMessage());
        }
        return huaweiToken;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Nullable
    private String token;

    synchronized void onTokenReceived(Context context, String token) {
        this.token = token;
        try {
            SharedPreferences preferences = context.getSharedPreferences("sp_hw_task_info", Context.MODE_PRIVATE);
            preferences.edit().putString("sp_task_token_key", token).apply();
        } catch (Exception e) {
            PushLogger.e("HuaweiPushRegistry", e.getMessage());
        }
        manager.onRegisterSuccess();
        AppLifecycleHandler.reportTokenObtained(context, token, getType());
        // Checked after the token is set, so a deferred register reports the new token once and
        // then clears the flag.
        if (tokenPending) {
            tokenPending = false;
            AppLifecycleHandler.reportRegister(context, token, getType());
        }
    }


    private synchronized void requestToken() {
        if (apiClient != null && apiClient.isConnected()) {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(apiClient);
            tokenResult.setResultCallback(result -> {
                if (result == null) {
                    PushLogger.w("HuaweiPushRegistry", "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    PushLogger.w("HuaweiPushRegistry", "status is null");
                    return;
                }
                int code = status.getStatusCode();
                // Code 0 only means the request was accepted; the token comes later through
                // onTokenReceived.
                if (code == 0) {
                    PushLogger.i("HuaweiPushRegistry", "获取push mToken 成功，等待广播");
                    retryCount = 1;
                } else if ((code == 907135006 ||
                        code == 907135003) && retryCount > 0) {
                    // With retryCount at 1, either listed code gets one extra request; a repeat
                    // failure reaches the last branch and resets the count.
                    retryCount--;
                    requestToken();
                } else {
                    PushLogger.w("HuaweiPushRegistry", "获取push mToken 失败，错误码: " + code);
                    retryCount = 1;
                }
            });
        }
    }

    @Nullable
    private synchronized String getCachedToken() {
        return token;
    }

    private void onRegisterDegraded(int code) {
        AppLifecycleHandler.reportRegisterFailure(manager.getContext(), getType(), String.valueOf(code), "");
        manager.degrade();
        PushLogger.w("HuaweiPushRegistry", "huawei push register degrade");
    }

}
