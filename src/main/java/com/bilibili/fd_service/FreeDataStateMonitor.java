/*
 * Keeps a cached net-type code by fetching IpIspBean data through IpInfoClient and comparing its
 * operator with the subscription held in local storage. refresh picks the expected operator from
 * storage and starts an async request; the callback writes netType only if no newer refresh has
 * started since, which requestSeq tracks. Failures set needRetry, and isFreeNet and getNetType
 * then rerun refresh no more than once every 10 seconds. FreeDataManager.init registers the
 * singleton as a network listener.
 */
package com.bilibili.fd_service;

import android.app.Application;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.FeatureGate;
import app.player.IpInfoClient;
import app.player.NetworkMonitor;
import app.player.TelecomStorage;
import app.player.UnicomStorage;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.api.beans.IpIspBean;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;
import com.bilibili.okretro.ApiCallback;

/**
 * 标识当前的联网方式,
 * 1 联通卡
 * 2 联通套餐
 * 3 移动
 * 4 电信卡
 * -1 无需免流量服务
 */
public final class FreeDataStateMonitor implements NetworkMonitor.NetworkChangeListener {
    /**
     * Static and starting at 0, so the first retry check passes once elapsedRealtime has reached
     * 10000 ms.
     */
    private static volatile long lastRetryTime = 0L;
    /**
     * Keeps its previous value while a request is in flight, and also when the stored card type
     * matches none of the branches in refresh.
     */
    private volatile int netType = -1;
    /**
     * Each refresh increments it; a callback compares it with the value captured when its request
     * started and drops stale responses.
     */
    private volatile int requestSeq = 0;
    private boolean needRetry = false;

    /**
     * The first getInstance call therefore starts a refresh straight away.
     */
    private FreeDataStateMonitor() {
        refresh();
    }

    private static class InstanceHolder {
        public static FreeDataStateMonitor INSTANCE = new FreeDataStateMonitor();
    }

    public static FreeDataStateMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onNetworkChanged(int newNetworkType) {
        // Takes the class lock here, and refresh then takes the instance lock.
        synchronized (FreeDataStateMonitor.class) {
            this.refresh();
        }
    }

    public synchronized boolean isTelecom() {
        return netType == 4;
    }

    /**
     * Only codes 1 and 4 count as free. A retry started here is async, so this call still returns
     * the old value.
     */
    public synchronized boolean isFreeNet() {
        retryIfNeeded();
        return netType == 1 || netType == 4;
    }

    public synchronized int getNetType() {
        retryIfNeeded();
        return netType;
    }

    /**
     * 仅在移动网络下, 根据卡类型向服务端查询运营商以确定当前的联网方式
     */
    public synchronized void refresh() {
        // Incrementing first makes any response still in flight stale, even when this refresh
        // starts no new request.
        requestSeq++;
        if (NetworkMonitor.getInstance().isMobile()) {

            Application context = BiliContext.getApplication();
            if (UnicomFlowHelper.isFreeDataEnabled(context)) {
                String type = UnicomStorage.getCardType(context);
                // Types "1", "2" and "3" lead to request 1 and "4" to request 2; any other stored
                // type starts no request and leaves netType unchanged.
                if (TextUtils.equals(type, "2") || TextUtils.equals(type, "3") ||
                        TextUtils.equals(type, "1")) {
                    requestIpIsp(1);
                } else if (TextUtils.equals(type, "4")) {
                    requestIpIsp(2);
                }
            } else if (!TextUtils.isEmpty(TelecomStorage.getTelecomUserId(context)) &&
                    TelecomStorage.isServiceOn(context)) {
                // Needs both a stored user id and the service flag.
                requestIpIsp(4);
            } else if (FeatureGate.isEnabled(context)) {
                requestIpIsp(3);
            } else {
                netType = -1;
            }
        } else {
            //如果不是移动网络, 当然直接返回-1
            netType = -1;
            log("not mobile network");
        }

    }


    /**
     * Example: request 2 with operator "unicom" sets 2, and any other operator sets -1. A null
     * bean is handled as an error.
     */
    private void requestIpIsp(final int type) {
        final int seq = requestSeq;
        IpInfoClient.getInstance().fetchIpInfo(null, new ApiCallback<IpIspBean>() {
            @Override
            public void onError(Throwable throwable) {
                if (seq != requestSeq) {
                    return;
                }
                // needRetry stays set until a successful response clears it.
                needRetry = true;
                netType = -1;
                log("get ip info error");
            }

            @Override
            public void onSuccess(@Nullable IpIspBean bean) {
                if (seq != requestSeq) {
                    return;
                }
                if (bean != null) {
                    needRetry = false;
                    switch (type) {
                        case 1:
                            netType = TextUtils.equals(bean.operator, "unicom") ? 1 : -1;
                            break;
                        case 2:
                            netType = TextUtils.equals(bean.operator, "unicom") ? 2 : -1;
                            break;
                        case 3:
                            netType = TextUtils.equals(bean.operator, "mobile") ? 3 : -1;
                            break;
                        case 4:
                            netType = TextUtils.equals(bean.operator, "telecom") ? 4 : -1;
                            break;
                        default:
                            netType = -1;
                            break;
                    }
                    log("mFreeDataNet " + netType);
                } else {
                    // The cast selects the Throwable overload; the null it passes is never read.
                    onError((Throwable) null);
                }
            }
        });
    }


    /**
     * Both conditions must hold. Example: with the last retry at 100000 ms, a call at 105000 does
     * nothing and a call at 110000 refreshes.
     */
    private void retryIfNeeded() {
        boolean isOverInterval = SystemClock.elapsedRealtime() - lastRetryTime >= 10 * 1000; //最多10s一次
        log("isOverInterval : " + isOverInterval + " mIsNeedReTry : " + needRetry);
        if (needRetry && isOverInterval) {
            lastRetryTime = SystemClock.elapsedRealtime();
            this.refresh();
        }
    }

    /**
     * Checks the debug flag again here, so the logger is not called at all when debug is off.
     */
    private void log(String msg) {
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger().debug("FreeDataStateMonitor", msg);
        }
    }

}
