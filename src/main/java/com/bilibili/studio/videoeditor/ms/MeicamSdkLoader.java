/*
 * Starts and tears down the shared NvsStreamingContext. initSdk reuses an existing instance, or
 * initialises one with the bundled licence and writes debug messages to a file in the log
 * directory, then logs the SDK version. releaseSdk clears cached resources and detaches the
 * capture callbacks.
 */
package com.bilibili.studio.videoeditor.ms;

import android.content.Context;

import com.meicam.sdk.NvsStreamingContext;

import tv.danmaku.android.log.BLog;

public class MeicamSdkLoader {

    public static void initSdk(Context context) {
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            try {
                nvsStreamingContext = NvsStreamingContext.init(context, "assets:/lic/meishesdk2.lic", 1);
                NvsStreamingContext.setSaveDebugMessagesToFile(true);
                NvsStreamingContext.setLogFilePath(BLog.getLogDir().getAbsolutePath());
            } catch (UnsatisfiedLinkError linkError) {
                // Rethrown as the same error type with a prefix, so the log shows it as an SDK
                // init failure.
                throw new UnsatisfiedLinkError("ms sdk init failed: " + linkError.getMessage());
            }
        }
        if (nvsStreamingContext == null) {
            // Fails right away if initialisation returned null, rather than leaving a null context
            // for later calls.
            throw new NullPointerException("ms sdk init failed nvsStreamingContext is null");
        }
        NvsStreamingContext.SdkVersion sdkVersion = NvsStreamingContext.getInstance().getSdkVersion();
        BLog.e("NvsSDKLoadManager", "meicam sdk version = " + sdkVersion.majorVersion + "."
                + sdkVersion.minorVersion + "." + sdkVersion.revisionNumber);
    }

    public static void releaseSdk() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        // Does nothing when no context has been initialised.
        if (streamingContext != null) {
            streamingContext.clearCachedResources(false);
            streamingContext.setCaptureDeviceCallback(null);
            streamingContext.setCaptureRecordingDurationCallback(null);
            streamingContext.setCaptureRecordingStartedCallback(null);
        }
    }
}
