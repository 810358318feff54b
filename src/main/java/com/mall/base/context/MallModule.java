/*
 * Mall module callbacks. init creates MallContext, starts the X5 or plain hybrid runtime according
 * to its flag, and attaches the foreground monitor. In the main process, whose name has no colon,
 * init schedules config preparation, prefetching, address sync, badge IPC and sign-in listening
 * after a delay. In a :web process it only initializes the resource resolver. onFirstStart
 * schedules copying the access key into web storage and starts a session monitor once.
 */
package com.mall.base.context;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.AccountServiceImpl;
import app.player.BadgeInfo;
import app.player.ChannelPrefetcher;
import app.player.ErrorReporter2;
import app.player.ForegroundMonitor2;
import app.player.HandlerFactory;
import app.player.HomeTabBadgeManager;
import app.player.HybridRuntime;
import app.player.HybridRuntimeX5;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.BhCookieHelper;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.CookieHelper;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.DefaultResourceResolver;
import com.bilibili.opd.app.bizcommon.sentinel.session.SessionMonitor;
import com.mall.base.web.AccountTopicListener;
import com.mall.domain.create.submit.address.AddressInfoHelper;
import com.mall.domain.ticket.TicketHomeLoader;

public class MallModule implements AppCallbacks {
    /**
     * Set by init and read later by the delayed tasks and cookie writers, so init must run before
     * onFirstStart.
     */
    private Application application;
    private String processName;
    /**
     * Stays null until a constructor call in onFirstStart succeeds; afterwards no new monitor is
     * made.
     */
    private SessionMonitor sentinelSession;
    /**
     * Subscribed to the account service only on the first loadAccessKey run; later runs reuse it.
     */
    private AccountTopicListener accessKeyListener;

    public MallModule(String processName) {
        this.processName = processName;
    }

    public void init(Application application) {
        this.application = application;
        MallContext.createInstance(application, this);
        if (MallContext.getInstance().isX5Enabled()) {
            HybridRuntimeX5.init(MallContext.getInstance().getTag(), HybridRuntimeX5.Builder.getInstance().setDebug(MallContext.isTestEnv()));
        } else {
            HybridRuntime.init(MallContext.getInstance().getTag(), HybridRuntime.Builder.getInstance().setDebug(MallContext.isTestEnv()));
        }
        ForegroundMonitor2.getInstance().attach(application);
        // The main-process work is delayed 5 seconds on API levels above JELLY_BEAN_MR1 and 8
        // seconds otherwise. A null process name takes neither branch.
        if (processName != null && processName.indexOf(":") == -1) {
            // run in main process
            HandlerFactory.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    // 单独加载配置文件
                    MallContext.getInstance().createRouter().getConfig().prepare();
                    //预加载
                    try {
                        // Channel prefetch and the unexpired-ticket load run only on API levels
                        // above JELLY_BEAN_MR1.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            ChannelPrefetcher.prefetchChannels(application);
                            TicketHomeLoader.INSTANCE.loadUnexpireTicket();
                        }
                        AddressInfoHelper.syncAddressInfo(application);
                        //注册脉冲点监听
                        HomeTabBadgeManager.getInstance().registerIpcListener();
                        // false subscribes the listener; true would unsubscribe the same instance.
                        setAccountListening(false);
                    } catch (Exception e) {
                        // An exception skips the remaining steps after it and is reported.
                        ErrorReporter2.report(e);
                    }
                }
            }, Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? 5_000 : 8_000);
        } else if (processName != null && processName.contains(":web")) {
            DefaultResourceResolver.Holder.init(application);
        }
    }

    @Override
    public void onFirstStart() {
        // This runs on every onFirstStart call, before the session check, while the session
        // monitor itself is created only once.
        loadAccessKey();
        Log.d("mall_module", "MallModule onFirstStart");
        if (sentinelSession == null) {
            try {
                sentinelSession = new SessionMonitor(MallContext.getInstance(), processName, "com.mall");
                sentinelSession.start();
            } catch (Throwable e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @Override
    public void onLastStop() {
        Log.d("mall_module", "MallModule onLastStop");
    }

    @Override
    public void onFirstResume() {
        Log.d("mall_module", "MallModule onFirstResume");
    }

    @Override
    public void onBackground() {
        Log.d("mall_module", "MallModule onBackground");
    }

    /**
     * Empty hook, called from MallModuleLoader.onUiSetup.
     */
    void onProcessStart(@NonNull Context context, @Nullable String processName) {

    }

    void onProcessStop(@NonNull Context context, @Nullable String processName) {
    }

    /**
     * 脉冲点监听登录狀態
     */
    private AccountListener accountListener;

    /**
     * The listener is created once and reused, so subscribe and unsubscribe act on the same
     * object; any exception is swallowed.
     */
    private void setAccountListening(boolean unregister) {
        try {
            if (accountListener == null) {
                // Sign-in refreshes the tab badge, sign-out clears it to BadgeInfo.EMPTY, and
                // other topics are ignored.
                accountListener = topic -> {
                    if (topic == Topic.SIGN_IN) {
                        HomeTabBadgeManager.getInstance().refreshBadge();
                    } else if (topic == Topic.SIGN_OUT) {
                        HomeTabBadgeManager.getInstance().setBadge(BadgeInfo.EMPTY);
                    }
                };
            }

            if (!unregister) {
                BiliAccount.getInstance(BiliContext.getApplication()).subscribe(accountListener, Topic.SIGN_IN, Topic.SIGN_OUT);
            } else {
                BiliAccount.getInstance(BiliContext.getApplication()).unsubscribe(accountListener, Topic.SIGN_IN, Topic.SIGN_OUT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After a 2-second delay on handler 0, it subscribes the access-key listener once, then posts
     * the storage write to handler 3.
     */
    private void loadAccessKey() {
        //post accesskey to the cookies
        HandlerFactory.getHandler(0).postDelayed(new Runnable() {
            @Override
            public void run() {
                final AccountServiceImpl accountService = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
                if (accessKeyListener == null) {
                    accessKeyListener = new AccountTopicListener(application, "access_key");
                    accountService.subscribe(accessKeyListener);
                }
                HandlerFactory.getHandler(3).post(new Runnable() {
                    @Override
                    public void run() {
                        // X5 writes through BhCookieHelper, otherwise through
                        // CookieHelper. When logged out, both write an empty access_key.
                        if (MallContext.getInstance().isX5Enabled()) {
                            syncLocalStorage("access_key", accountService);
                        } else {
                            syncCookie("access_key", accountService);
                        }
                    }
                });
            }
        }, 2 * 1000);
    }

    /**
     * name is the cookie key; the callers here pass only access_key.
     */
    private void syncCookie(String name, AccountServiceImpl accountService) {
        CookieHelper cookieManager = CookieHelper.getInstance(application);
        if (accountService.getSnapshot() != null) {
            cookieManager.setCookie(name, accountService.getSnapshot().accessKey);
        } else {
            cookieManager.setCookie(name, "");
        }
    }
    private void syncLocalStorage(String name, AccountServiceImpl accountService) {
        BhCookieHelper cookieManager = BhCookieHelper.getInstance(application);
        if (accountService.getSnapshot() != null) {
            cookieManager.setCookie(name, accountService.getSnapshot().accessKey);
        } else {
            cookieManager.setCookie(name, "");
        }
    }
}
