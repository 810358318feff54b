/*
 * Wraps the free-data traffic service and the remote config store. Traffic conditions are turned
 * into a boolean or an integer operator code, and URLs are rewritten through the forced transform.
 * RemoteDownloadConfig reads the downloader tuning keys, each with a default that is also returned
 * when the stored value fails to parse as a number.
 */
package com.bilibili.game;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.RemoteConfig;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;

public class FreeDataHelper {
    /**
     * True only when a condition exists and its enabled flag is set.
     */
    public static boolean isFreeDataAvailable(Context context) {
        FreeDataCondition condition = FreeDataManager.getInstance().getTrafficCondition(context);
        return (condition == null || !condition.enabled) ? false : true;
    }

    public static int getOperatorType(Context context) {
        return toOperatorType(FreeDataManager.getInstance().getTrafficCondition(context));
    }

    /**
     * Returns the forced-transformed URL, or null after logging the exception message when the
     * transform throws.
     */
    @Nullable
    public static String getFreeDataValue(Context context, String url) {
        try {
            return FreeDataManager.getInstance().transformUrlForced(context, url).transUrl;
        } catch (Exception e) {
            FreeDataConfigs.getLogger().d("FreeData-GameModule", e.getMessage());
            return null;
        }
    }

    /**
     * A null or disabled condition maps to 0, UNICOM to 1, TElECOM to 2 and any other enabled
     * service type to 3.
     */
    public static int toOperatorType(FreeDataCondition condition) {
        if (condition != null) {
            if (condition.enabled) {
                if (condition.serviceType == FreeDataManager.ServiceType.UNICOM) {
                    return 1;
                }
                return condition.serviceType == FreeDataManager.ServiceType.TElECOM ? 2 : 3;
            }
        }
        return 0;
    }

    public static class RemoteDownloadConfig {
        public static int getMaxThreadNumber() {
            return getRemoteInt("get_apk_download_task_max_thread_number", 1);
        }

        public static int getMaxRequestNumber() {
            return getRemoteInt("get_apk_download_task_max_request_number", 1);
        }

        public static int getConfigVersion() {
            return getRemoteInt("gamecenter_downloader_config_version", 0);
        }

        public static String getConcurrentConfig() {
            return getRemoteString("gamecenter_downloader_concurrent_config");
        }

        public static String getGrayRange() {
            return getRemoteString("gamecenter_downloader_gray_range");
        }

        /**
         * A NumberFormatException from the store yields the default i instead of reaching the
         * caller.
         */
        static int getRemoteInt(String key, int i) {
            try {
                return RemoteConfig.getInstance().getInt(key, i);
            } catch (NumberFormatException e) {
                return i;
            }
        }

        static String getRemoteString(String key) {
            try {
                return RemoteConfig.getInstance().getString(key, "");
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }
}
