package app.player;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * The hot patch's reports: each step of a patch's life goes to the app log under "hotfix".
 */
public final class PatchReporter {
    private static final String TAG = "hotfix";

    private PatchReporter() {
    }

    public static void reportResult(File patchFile, boolean success, long costTime) {
        BLog.i(TAG, "patch " + patchFile.getName() + (success ? " applied" : " failed") + " in " + costTime + " ms");
    }

    public static void reportError(Throwable error) {
        BLog.e(TAG, "patch failed: " + error);
    }

    public static void reportPatchCheckResult(boolean passed) {
        BLog.i(TAG, passed ? "patch check passed" : "patch check refused the patch");
    }

    public static void reportPatchServiceStart() {
        BLog.i(TAG, "patch service started");
    }

    public static void reportDexOptFail(Throwable error) {
        BLog.e(TAG, "patch dex optimisation failed: " + error);
    }

    public static void reportPatchInfoCorrupted() {
        BLog.e(TAG, "patch info corrupted");
    }

    public static void reportPackageCheckFail(int errorCode) {
        BLog.e(TAG, "patch package check failed: " + errorCode);
    }

    public static void reportExtractFail(int fileType) {
        BLog.e(TAG, "patch extraction failed for file type " + fileType);
    }

    public static void reportVersionCheckFail() {
        BLog.e(TAG, "patch version check failed");
    }

    public static void reportCheckFailed(int errorCode, String message) {
        BLog.e(TAG, "patch check failed: " + errorCode + " " + message);
    }

    public static void reportNoUpdate() {
        BLog.i(TAG, "no new patch");
    }

    public static void reportPatchFound(String patchMd5) {
        BLog.i(TAG, "patch " + patchMd5 + " found");
    }

    public static void reportPatchExists(String patchMd5) {
        BLog.i(TAG, "patch " + patchMd5 + " already here");
    }

    public static void reportRetry() {
        BLog.i(TAG, "patch retried");
    }

    public static void reportDownloadSuccess(String patchMd5) {
        BLog.i(TAG, "patch " + patchMd5 + " downloaded");
    }

    public static void reportDownloadFailed(int errorCode, String message, String patchMd5) {
        BLog.e(TAG, "patch " + patchMd5 + " download failed: " + errorCode + " " + message);
    }
}
