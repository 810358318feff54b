package com.bilibili.lib.bilipay.utils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/** The payment screens' click and page-view events, sent through InfoEyes with their JSON extras. */
public final class ReportUtils {
    private ReportUtils() {
    }

    public static void reportClick(String eventId, String extras) {
        InfoEyesManager.getInstance().report(false, eventId, "click", extras);
    }

    public static void reportPv(String eventId, String extras) {
        InfoEyesManager.getInstance().report(false, eventId, "pv", extras);
    }
}
