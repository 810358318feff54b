/*
 * Stand-in for the Tinker hot-patch SDK (com.tencent.tinker), which no registry serves: the default
 * result service. Nothing loads a patch here, so a patch run that succeeded always needs the
 * process to restart before its version runs.
 */
package com.tencent.tinker.lib.service;

import com.tencent.tinker.lib.util.TinkerLog;

public class DefaultTinkerResultService extends AbstractResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        TinkerLog.i("Tinker.DefaultTinkerResultService", "patch result: %s", result);
    }

    public boolean checkIfNeedKill(PatchResult result) {
        return result != null && result.isSuccess;
    }
}
