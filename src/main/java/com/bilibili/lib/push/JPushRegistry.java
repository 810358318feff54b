/*
 * JPush push channel. enable turns on the SDK's receivers and services, initializes JPush with the
 * debug flag and optional notification icon, then resumes push; disable turns the components off
 * and stops push. The JPush registration ID serves as the token. Initialization completes
 * asynchronously: JPushHelper forwards the first connection result to onInitResult, which syncs
 * the alias and reports success, or reports failure and asks the host to degrade. register and
 * unregister both resync the alias before reporting.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DataProvider;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

final class JPushRegistry implements PushRegistry {
    /**
     * Toggled by enable and disable, and disabled by PushRegistryFactory.disableOtherChannels
     * whenever a type other than 6 is chosen.
     */
    static final Class<?>[] receivers = {
            JPushReceiver.class,
            JPushOperatorReceiver.class,
            PushService.class,
            PushReceiver.class,
            DownloadProvider.class,
            DataProvider.class,
            DaemonService.class,
            AlarmReceiver.class
    };

    private PushHost host;

    /**
     * Zero means no icon was supplied, and the SDK's default notification builder is left
     * unchanged.
     */
    @DrawableRes
    private int notificationIcon;

    JPushRegistry(PushHost host, @DrawableRes int notificationIcon) {
        this.host = host;
        this.notificationIcon = notificationIcon;
    }

    @Override
    public void enable(Context context) {
        PushUtils.setComponentsEnabled(context, true, receivers);
        initJPush(context);
        setPushEnabled(context, true);
    }

    @Override
    public void disable(Context context) {
        PushUtils.setComponentsEnabled(context, false, receivers);
        setPushEnabled(context, false);
    }

    @Override
    public void register(Context context) {
        // getToken is nullable, and whatever it returns is reported unchanged, even before
        // registration completes.
        syncAlias(context);
        AppLifecycleHandler.reportRegister(context, getToken(context), getType());
    }

    @Override
    public void unregister(Context context) {
        syncAlias(context);
        AppLifecycleHandler.reportUnregister(context, getToken(context), getType());
    }

    @Nullable
    @Override
    public String getToken(Context context) {
        return JPushInterface.getRegistrationID(context.getApplicationContext());
    }

    @Override
    public int getType() {
        return 6;
    }

    void onInitResult(Context context, boolean isInit) {
        if (isInit) {
            PushLogger.d("JPushRegistry", "JPush init successful.");
            syncAlias(context);
            host.onRegisterSuccess();
            AppLifecycleHandler.reportTokenObtained(context, getToken(context), getType());
        } else {
            PushLogger.e("JPushRegistry", "JPush init failed.");
            // "-1" stands in as the reason because the connection callback carries only a boolean.
            AppLifecycleHandler.reportRegisterFailure(context, getType(), "-1", "");
            host.degrade();
        }
    }

    private void initJPush(Context context) {
        JPushInterface.setDebugMode(PushSdk.getChannelProvider().isDebug());
        JPushInterface.init(context);
        if (notificationIcon != 0) {
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = notificationIcon;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
    }

    /**
     * Skipped while no registration ID exists; otherwise sets the configured alias, or deletes the
     * alias when none is configured.
     */
    private void syncAlias(Context context) {
        String regId = getToken(context);
        if (!TextUtils.isEmpty(regId)) {
            String alias = PushSdk.getChannelProvider().getPushOptions().getAlias(context);
            if (!TextUtils.isEmpty(alias)) {
                PushLogger.i("JPushRegistry", "Set alias=" + alias);
                JPushHelper.setAlias(context, alias);
            } else {
                JPushHelper.deleteAlias(context);
            }
        }
    }

    private static void setPushEnabled(Context context, boolean enabled) {
        if (enabled) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

}
