/*
 * Handles the result of a Tinker patch run once the patch process finishes. onPatchResult first
 * stops the separate patch service process, reports the outcome or error, and on success deletes
 * the downloaded patch. It then, if the inherited check asks for it, kills the app's own process:
 * at once when the app is in the background, otherwise through a screen waiter callback.
 */
package com.bilibili.lib.hotfix.service;

import app.player.ForegroundMonitor;
import app.player.PatchReporter;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * 热更完成后应用的反馈
 */
public class HotfixResultService extends DefaultTinkerResultService {

  @Override
  public void onPatchResult(PatchResult result) {
    if (null == result) {
      TinkerLog.e("HotfixResultService", "HotfixResultService received null result!!!!");
      return;
    }
    TinkerLog.i("HotfixResultService", "HotfixResultService receive result: %s", result.toString());

    // Runs before any result check, so the patch process is stopped whether or not the patch
    // succeeded.
    TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

    // A result carrying an exception is reported only as an error, never through reportResult.
    if (result.e == null) {
      PatchReporter.reportResult(new File(result.rawPatchFilePath), result.isSuccess, result.costTime);
    } else {
      PatchReporter.reportError(result.e);
    }

    if (result.isSuccess) {
      // Runs before the kill decision, so the raw download is removed even when no kill follows.
      deletePatchFile(new File(result.rawPatchFilePath));
      if (checkIfNeedKill(result)) {
        if (ForegroundMonitor.isInBackground()) {
          TinkerLog.i("HotfixResultService", "it is in background, just restart process");
          restartProcess();
        } else {
          TinkerLog.i("HotfixResultService", "tinker wait screen to restart process");
          // Defers the kill to the waiter's callback so the foreground app is not torn down while
          // in use.
          new ForegroundMonitor.ScreenWaiter(getApplicationContext(), () -> restartProcess());
        }
      } else {
        TinkerLog.i("HotfixResultService", "I have already install the newly patch version!");
      }
    }
  }

  private void restartProcess() {
    TinkerLog.i("HotfixResultService", "app is background now, i can kill quietly");
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  private void deletePatchFile(File file) {
    if (SharePatchFileUtil.isLegalFile(file)) {
      // Deletes the whole parent directory of the patch file, not just the file, and only when
      // isLegalFile accepts it.
      SharePatchFileUtil.deleteDir(file.getParentFile());
      TinkerLog.i("HotfixResultService", "success to record patch success and delete raw download file !");
    }
  }
}
