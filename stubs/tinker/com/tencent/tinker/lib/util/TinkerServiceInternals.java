/*
 * Stand-in for the Tinker hot-patch SDK (com.tencent.tinker), which no registry serves: the patch
 * process's control. Patches run in no separate process here, so there is none to stop.
 */
package com.tencent.tinker.lib.util;

import android.content.Context;

public class TinkerServiceInternals {

    public static void killTinkerPatchServiceProcess(Context context) {
        TinkerLog.i("Tinker.ServiceInternals", "no patch process runs: nothing to stop");
    }
}
