package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.CrashModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bugly crash-reporting SDK's entry point (see CrashModule): it keeps the user
 * id, user data and scene tag that the app sets, and writes caught exceptions to the app log with
 * them instead of uploading.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final Map<String, String> userData = new HashMap<>();
    private static String userId;
    private static int sceneTag;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashModule.getInstance().init(context, debug, strategy);
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized int getUserSceneTagId(Context context) {
        return sceneTag;
    }

    public static synchronized void setUserSceneTag(Context context, int tag) {
        sceneTag = tag;
    }

    public static synchronized void postCatchedException(Throwable throwable) {
        if (!CrashModule.getInstance().hasInitialized()) return;
        Log.w(TAG, "caught exception, user " + userId + ", scene " + sceneTag + ", data " + userData, throwable);
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppVersion(String version) {
        }

        public void setAppReportDelay(long delayMs) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }

        public void setEnableANRCrashMonitor(boolean enable) {
        }

        public void setEnableNativeCrashMonitor(boolean enable) {
        }

        public void setUploadProcess(boolean upload) {
        }
    }
}
