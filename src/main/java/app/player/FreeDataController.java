/*
 * Public entry point that answers whether free-data features apply and forwards URL rewriting to
 * FreeDataDispatcher. Each capability check rebuilds a FreeDataCondition from current activation
 * state under conditionLock and hands it to FreeDataConditionMatcher. URL operations are
 * serialised under dataLock, and the web view binders delegate without locking. No condition is
 * cached, so a change in activation shows up on the next call.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;

public final class FreeDataController {

    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static FreeDataController instance;
    /**
     * accountLock guards isLoggedIn, conditionLock the three can-use checks and dataLock the three
     * URL operations, so calls in different groups do not block each other.
     */
    private final Object accountLock = new Object();
    private final Object conditionLock = new Object();
    private final Object dataLock = new Object();

    public static FreeDataController getInstance() {
        if (instance == null) instance = new FreeDataController();
        return instance;
    }

    private FreeDataController() {
    }

    public boolean canUseService(Context context, String serviceId) {
        boolean canUse = false;
        synchronized (conditionLock) {
            FreeDataCondition condition = buildCondition(context);
            // A disabled condition has null service and order types, so the matcher is skipped and
            // false is returned.
            if (condition.enabled) {
                canUse = FreeDataConditionMatcher.matchesService(serviceId, condition);
            }
        }
        return canUse;
    }

    public boolean canUseOrderCode(Context context, int orderCode) {
        boolean canUse = false;
        synchronized (conditionLock) {
            FreeDataCondition condition = buildCondition(context);
            if (condition.enabled) {
                canUse = FreeDataConditionMatcher.matchesOrderTypeForCode(orderCode, condition);
            }
        }
        return canUse;
    }


    public boolean canUseScene(Context context, String serviceId) {
        boolean canUse = false;
        synchronized (conditionLock) {
            FreeDataCondition condition = buildCondition(context);
            if (condition.enabled) {
                canUse = FreeDataConditionMatcher.matchesOrderTypeForScene(serviceId, condition);
            }
        }
        return canUse;
    }

    public FreeDataResult transformUrl(Context context, String serviceId, String url) {
        synchronized (dataLock) {
            // serviceId is passed through, but the dispatcher rewrites the URL the same way for
            // every service.
            return FreeDataDispatcher.transformUrl(context, serviceId, url);
        }
    }

    public FreeDataResult verifyUrl(Context context, String url) {
        synchronized (dataLock) {
            return FreeDataDispatcher.verifyUrl(context, url);
        }
    }

    public FreeDataResult requestByCode(Context context, int orderCode, String url) {
        synchronized (dataLock) {
            return FreeDataDispatcher.requestByCode(context, orderCode, url);
        }
    }

    public void bindWebView(String bid, boolean autoRefresh, WebView webView, @Nullable WebViewClient webViewClient) {
        // Web view setup is left to FreeDataWebViewHelper here and to BiliWebViewBinder in the
        // BiliWebView variant.
        FreeDataWebViewHelper.setupWebView(bid, autoRefresh, webView, webViewClient);
    }

    public void bindBiliWebView(String bid, boolean autoRefresh, BiliWebView webView, @Nullable BiliWebViewClient webViewClient) {
        BiliWebViewBinder.install(bid, autoRefresh, webView, webViewClient);
    }

    public boolean isLoggedIn() {
        synchronized (accountLock) {
            // The result is NetworkMonitor's isMobile value.
            return NetworkMonitor.getInstance().isMobile();
        }
    }

    /**
     * UnicomFlowHelper is checked before TelecomFreeData, so when both report active the condition
     * is UNICOM. In either case the order type comes from FreeDataManager's order condition for
     * the application context. Otherwise enabled is false and both types stay null.
     */
    private FreeDataCondition buildCondition(Context context) {
        FreeDataCondition condition = new FreeDataCondition();
        Context application = FreeDataUtils.getAppContext(context);
        if (UnicomFlowHelper.isFreeDataEnabled(application)) {
            condition.enabled = true;
            condition.serviceType = FreeDataManager.ServiceType.UNICOM;
            condition.orderType = FreeDataManager.getInstance().getOrderCondition(application).orderType;
        } else if (TelecomFreeData.isActivated(application)) {
            condition.enabled = true;
            condition.serviceType = FreeDataManager.ServiceType.TElECOM;
            condition.orderType = FreeDataManager.getInstance().getOrderCondition(application).orderType;
        } else {
            condition.enabled = false;
            condition.serviceType = null;
            condition.orderType = null;
        }
        return condition;
    }
}
