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
}
