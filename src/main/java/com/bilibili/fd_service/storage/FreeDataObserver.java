/*
 * Watches the unicominfo and telecominfo insert URIs. On each change it refreshes
 * FreeDataStateMonitor, then calls the opposite storage class's clear method and requests the
 * matching rules. register tells RuleRefresher whether the provider must do this work itself:
 * needRefresh becomes false once both registrations succeed and true if either throws. Callbacks
 * run on the handler from HandlerFactory.getHandler(2).
 */
package com.bilibili.fd_service.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.player.HandlerFactory;
import app.player.TelecomStorage;
import app.player.TfRulesManager;
import app.player.BiliProxyManager;
import app.player.UnicomStorage;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataStateMonitor;

public class FreeDataObserver extends ContentObserver {
    public static void register(Context context) {
        try {
            FreeDataObserver observer = create();
            // notifyForDescendants is false, so only notifications for this exact URI reach the
            // observer, not ones for child paths such as row URIs.
            context.getContentResolver().registerContentObserver(FreeDataInfoProvider.buildTypeUri(context, 32, "insert"), false, observer);
            context.getContentResolver().registerContentObserver(FreeDataInfoProvider.buildTypeUri(context, 80, "insert"), false, observer);
            RuleRefresher.needRefresh = false;
        } catch (Exception e) {
            FreeDataConfigs.getLogger().info("FreeData-FreeDataInfoObserver", e.toString());
            RuleRefresher.needRefresh =true;
        }
    }

    private static FreeDataObserver create(){
        return new FreeDataObserver(HandlerFactory.getHandler(2));
    }

    public FreeDataObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        FreeDataStateMonitor.getInstance().refresh();
        String path = uri.getPath();
        String option = uri.getQueryParameter(FreeDataInfoProvider.queryParamKey);
        FreeDataConfigs.getLogger().info("freerule", "info change uri "+uri.toString());
        switch (path) {
            case "/" + UnicomInfoTable.TABLE_NAME:
                if (TextUtils.equals(option, "insert")) {
                    TelecomStorage.clearActivation(BiliContext.getApplication());
                    BiliProxyManager.requestUnicomRules();
                }
                break;
            case "/" + TelecomInfoTable.TABLE_NAME:
                if (TextUtils.equals(option, "insert")) {
                    UnicomStorage.clearUnicomState(BiliContext.getApplication());
                    TfRulesManager.requestRules();
                }
                break;
        }
    }
}
