/*
 * Runs directly the steps that FreeDataObserver.onChange runs for inserts, for use by
 * FreeDataInfoProvider.insert when needRefresh is true. Any code other than 1 or 2 only refreshes
 * the state monitor.
 */
package com.bilibili.fd_service.storage;

import app.player.TelecomStorage;
import app.player.TfRulesManager;
import app.player.BiliProxyManager;
import app.player.UnicomStorage;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataStateMonitor;

public class RuleRefresher {
    /**
     * Written by FreeDataObserver.register: true when observer registration threw, false after it
     * succeeded.
     */
    public static boolean needRefresh = false;

    // 1: 联通信息插入, 2: 电信信息插入
    public static void refreshRules(int CU_CT) {
        FreeDataStateMonitor.getInstance().refresh();
        switch (CU_CT) {
            case 1:
                TelecomStorage.clearActivation(BiliContext.getApplication());
                BiliProxyManager.requestUnicomRules();
                break;
            case 2:
                UnicomStorage.clearUnicomState(BiliContext.getApplication());
                TfRulesManager.requestRules();
                break;
        }
    }
}
