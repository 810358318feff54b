/*
 * Singleton facade that decides which free-data service type applies and routes URL work to it.
 * The condition getters check, under conditionLock, in the order UNICOM, CMOBILE, TElECOM, fill a
 * new FreeDataCondition and, through applyCondition, overwrite the cached currentServiceType (null
 * when nothing applies). The URL methods, under requestLock, call detectServiceType, which reuses
 * that cache or fills it on the first match, then hand off to the matching helper. CMOBILE gets
 * its input back marked FAILED, and with no match they return an empty result. init must run first
 * to install the config and start the network-state monitor.
 */
package com.bilibili.fd_service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.player.FeatureGate;
import app.player.NetworkMonitor;
import app.player.TelecomFreeData;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.storage.FreeDataObserver;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;

/**
 * description: 提供的对外接口
 */
public class FreeDataManager {

    /**
     * Guards the condition getters and isFreeUrl; requestLock separately guards the URL methods,
     * so the two groups can run at the same time.
     */
    private final Object conditionLock = new Object();
    private final Object requestLock = new Object();

    /**
     * Cache shared by both lock groups; volatile, so a write made under one lock is seen by reads
     * under the other. Null means no type is cached.
     */
    private volatile ServiceType currentServiceType;

    public enum ServiceType {
        UNICOM, CMOBILE, TElECOM
    }

    private FreeDataManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static FreeDataManager INSTANCE = new FreeDataManager();
    }

    public static FreeDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Order matters: setConfig runs first, so the monitor, created by the first getInstance below,
     * already logs with the installed config. Removing before adding means a repeated init leaves
     * one registration, provided removeListener drops the earlier one.
     */
    public void init(FreeDataConfigs.Config2 config) {
        FreeDataConfigs.setConfig(config);
        NetworkMonitor.getInstance().removeListener(FreeDataStateMonitor.getInstance());
        NetworkMonitor.getInstance().addListener(FreeDataStateMonitor.getInstance());
        // Recomputes the net type now instead of waiting for the next network change.
        FreeDataStateMonitor.getInstance().refresh();
        FreeDataObserver.register(BiliContext.getApplication());
    }


    /**
     * Returns the cached type when set; otherwise probes in the order UNICOM, CMOBILE, TElECOM and
     * caches the first hit. With none active it returns null and caches nothing, so the next call
     * probes again. A cached value stays until a condition getter overwrites it through
     * applyCondition.
     */
    private ServiceType detectServiceType(Context context) {
        Context appContext = FreeDataUtils.getAppContext(context);
        ServiceType serviceType = currentServiceType;
        if (serviceType == null) {
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                currentServiceType = serviceType = ServiceType.UNICOM;
            } else if (FeatureGate.isEnabled(appContext)) {
                currentServiceType = serviceType = ServiceType.CMOBILE;
            } else if (TelecomFreeData.isActivated(appContext)) {
                currentServiceType = serviceType = ServiceType.TElECOM;
            }
        }
        return serviceType;
    }

    /**
     * Sets only orderType, which can be null; enabled stays false, serviceType stays null, and
     * unlike the other getters it leaves currentServiceType unchanged.
     */
    public FreeDataCondition getOrderCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();

        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            result.orderType = FreeDataUtils.getOrderType(appContext);
        }

        return result;
    }

    /**
     * Any active service counts as enabled. Side effect: the cache is set to the matched type, or
     * to null when none applies.
     */
    public FreeDataCondition getServiceCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                applyCondition(result, true, ServiceType.UNICOM);
            } else if (FeatureGate.isEnabled(appContext)) {
                applyCondition(result, true, ServiceType.CMOBILE);
            } else if (TelecomFreeData.isActivated(appContext)) {
                applyCondition(result, true, ServiceType.TElECOM);
            } else {
                applyCondition(result, false, null);
            }
        }

        return result;
    }


    /**
     * UNICOM is enabled only for a card order, but is still recorded as the type when it is not;
     * CMOBILE is never enabled and TElECOM always is.
     */
    public FreeDataCondition getTrafficCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                if (UnicomFlowHelper.isUnicomCardOrder(appContext)) {
                    applyCondition(result, true, ServiceType.UNICOM);
                } else {
                    applyCondition(result, false, ServiceType.UNICOM);
                }
            } else if (FeatureGate.isEnabled(appContext)) {
                applyCondition(result, false, ServiceType.CMOBILE);
            } else if (TelecomFreeData.isActivated(appContext)) {
                applyCondition(result, true, ServiceType.TElECOM);
            } else {
                applyCondition(result, false, null);
            }
        }

        return result;
    }

    /**
     * Same outcome as getPackageCondition: UNICOM and TElECOM enabled, CMOBILE reported but
     * disabled.
     */
    public FreeDataCondition getCardCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                applyCondition(result, true, ServiceType.UNICOM);
            } else if (FeatureGate.isEnabled(appContext)) {
                applyCondition(result, false, ServiceType.CMOBILE);
            } else if (TelecomFreeData.isActivated(appContext)) {
                applyCondition(result, true, ServiceType.TElECOM);
            } else {
                applyCondition(result, false, null);
            }
        }
        return result;
    }


    public FreeDataCondition getPackageCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                applyCondition(result, true, ServiceType.UNICOM);
            } else if (FeatureGate.isEnabled(appContext)) {
                applyCondition(result, false, ServiceType.CMOBILE);
            } else if (TelecomFreeData.isActivated(appContext)) {
                applyCondition(result, true, ServiceType.TElECOM);
            } else {
                applyCondition(result, false, null);
            }
        }
        return result;
    }

    /**
     * Only UNICOM is checked; in any other state the cache is set to null, so the next URL call
     * probes all three services again.
     */
    public FreeDataCondition getUnicomCondition(Context context) {
        FreeDataCondition result = new FreeDataCondition();
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                applyCondition(result, true, ServiceType.UNICOM);
            } else {
                applyCondition(result, false, null);
            }
        }
        return result;
    }


    /**
     * Runs under requestLock, so concurrent URL calls wait for each other. Example: with CMOBILE
     * cached, input u gives originUrl = transUrl = u and FAILED, so isSuccess() is false; with no
     * service the fresh result keeps resultType null.
     */
    @WorkerThread
    public FreeDataResult transformUrl(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.queryFreeData(appContext, originUrl);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.resolveFreeUrl(originUrl);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, originUrl, originUrl, false);
            }

        }

        return result;
    }

    /**
     * Same dispatch as transformUrl, except that UNICOM goes through queryFreeDataUrl.
     */
    @WorkerThread
    public FreeDataResult restoreUrl(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.queryFreeDataUrl(appContext, originUrl);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.resolveFreeUrl(originUrl);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, originUrl, originUrl, false);
            }

        }

        return result;
    }


    /**
     * UNICOM uses queryFreeDataAlt and TElECOM uses passThroughUrl here, unlike the other URL
     * methods.
     */
    @WorkerThread
    public FreeDataResult transformImageUrl(Context context, String url) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.queryFreeDataAlt(appContext, url);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.passThroughUrl(url);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, url, url, false);
            }
        }

        return result;
    }

    /**
     * UNICOM uses transformUrlOffline; the other services behave as in transformUrl.
     */
    @WorkerThread
    public FreeDataResult transformVideoUrl(Context context, String url) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.transformUrlOffline(appContext, url);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.resolveFreeUrl(url);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, url, url, false);
            }
        }
        return result;
    }


    /**
     * Same as transformUrlMode with needCheckNetwork set to true.
     */
    @WorkerThread
    public FreeDataResult transformUrlForced(Context context, String originUrl) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.transformUrl(appContext, originUrl, true);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.resolveFreeUrl(originUrl);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, originUrl, originUrl, false);
            }
        }

        return result;
    }

    /**
     * The flag reaches only the UNICOM path; TElECOM and CMOBILE ignore it.
     */
    public FreeDataResult transformUrlMode(Context context, String originUrl, boolean needCheckNetwork) {
        FreeDataResult result = new FreeDataResult();
        synchronized (requestLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            ServiceType serviceType = detectServiceType(appContext);
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFlowHelper.transformUrl(appContext, originUrl, needCheckNetwork);
            } else if (serviceType == ServiceType.TElECOM) {
                result = TelecomFreeData.resolveFreeUrl(originUrl);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, originUrl, originUrl, false);
            }
        }

        return result;

    }


    /**
     * Checks UNICOM, then TElECOM, directly; it neither reads nor writes the cache, and CMOBILE or
     * no service gives false.
     */
    public boolean isFreeUrl(Context context, String url) {
        boolean isFreeUrl = false;
        synchronized (conditionLock) {
            Context appContext = FreeDataUtils.getAppContext(context);
            if (UnicomFlowHelper.isFreeDataEnabled(appContext)) {
                isFreeUrl = UnicomFlowHelper.isSupportedUrl(appContext, url);
                return isFreeUrl;
            } else if (TelecomFreeData.isActivated(appContext)) {
                isFreeUrl = TelecomFreeData.canHandleUrl(url);
                return isFreeUrl;
            } else if (FeatureGate.isEnabled(appContext)) {
            }
        }

        return isFreeUrl;
    }

    /**
     * Locks on the manager itself, which is separate from both lock objects, and uses the context
     * as passed instead of the app context. UNICOM and TElECOM report their helper's availability;
     * anything else gives false.
     */
    public synchronized boolean isFreeNetwork(Context context) {
        boolean isFreeNetwork = false;
        if (UnicomFlowHelper.isFreeDataEnabled(context)) {
            return UnicomFlowHelper.isFreeDataAvailable();
        } else if (TelecomFreeData.isActivated(context)) {
            return TelecomFreeData.isServiceEnabled();
        }
        return isFreeNetwork;

    }

    /**
     * Writes the cache as well as the condition, so every condition getter that calls this resets
     * what detectServiceType will return.
     */
    private void applyCondition(@NonNull FreeDataCondition condition, boolean enabled, ServiceType serviceType) {
        this.currentServiceType = serviceType;
        condition.enabled = enabled;
        condition.serviceType = serviceType;

    }

    /**
     * Sets only these three fields; errorCode, userId and the message keep their defaults.
     */
    private void fillResult(@NonNull FreeDataResult result, String originUrl, String transUrl,
                            boolean succeed) {
        result.originUrl = originUrl;
        result.transUrl = transUrl;
        result.resultType = succeed ? FreeDataResult.ResultType.SUCCESS : FreeDataResult.ResultType.FAILED;

    }
}
