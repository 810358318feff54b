/*
 * Stand-in for the Tinker hot-patch SDK (com.tencent.tinker), which no registry serves: the result
 * of one patch run, handed to the app's result service.
 */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean isSuccess;
    public String rawPatchFilePath;
    public long costTime;
    public Throwable e;
    public String patchVersion;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath + ", costTime=" + costTime
                + ", patchVersion=" + patchVersion + (e == null ? "" : ", e=" + e) + "}";
    }
}
