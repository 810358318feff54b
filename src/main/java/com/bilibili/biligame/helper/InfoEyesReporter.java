/*
 * Forwards any string values to InfoEyesManager under one fixed event id.
 */
package com.bilibili.biligame.helper;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class InfoEyesReporter {
    /**
     * 上报 000827 事件
     */
    public static void reportEvent(String... values) {
        InfoEyesManager.getInstance().report(false, "000827", values);
    }
}
