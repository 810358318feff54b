/*
 * Hooks Tinker's patch-service reporting so selected events also reach the app's PatchReporter.
 * Every override calls the DefaultPatchReporter method first, keeping Tinker's own handling, and
 * only then forwards a signal. onPatchException and onPatchResult stop after the base call.
 */
package app.player;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class HotfixPatchReporter extends DefaultPatchReporter {
    public HotfixPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);

        PatchReporter.reportPatchServiceStart();
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable t) {
        super.onPatchDexOptFail(patchFile, dexFiles, t);

        // Only the throwable is forwarded; the patch file and dex file list stay with the base
        // handler.
        PatchReporter.reportDexOptFail(t);
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
        super.onPatchException(patchFile, e);
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);

        PatchReporter.reportPatchInfoCorrupted();
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        super.onPatchPackageCheckFail(patchFile, errorCode);

        // Only the error code is forwarded; the patch file itself is not reported.
        PatchReporter.reportPackageCheckFail(errorCode);
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
        super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);

        // Only the file type is forwarded, not the extraction target or the file name.
        PatchReporter.reportExtractFail(fileType);
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion) {
        super.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchFileVersion);

        // No details are passed on: neither the old patch info nor the patch file's version.
        PatchReporter.reportVersionCheckFail();
    }
}
