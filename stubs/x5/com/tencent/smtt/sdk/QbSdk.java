package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the X5 web engine SDK's entry (Tencent TBS, which no registry serves): there is no
 * X5 core to load here, so its environment init ends at once with the core step done and the X5
 * view not ready, and the pages use the system WebView.
 */
public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Ready);
    }

    /** The settings are the X5 core's, which is not here. */
    public static void initTbsSettings(Map<String, Object> tbsSettings) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
