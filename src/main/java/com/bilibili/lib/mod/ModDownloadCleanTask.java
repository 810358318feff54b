/*
 * Deletes cached mod files that the given resource list no longer references. It first collects
 * the cache directory envHelper gives for each resource. It then walks the cache dir three levels
 * deep, deleting each third-level entry that is neither listed nor a lock file. Finally it walks
 * the preinstall and patch dirs, deleting version directories whose recorded history is back at
 * the initial version. Status goes to 2 while cleaning and 3 at the end, and message 106 reaches
 * the handler on every path.
 */
package com.bilibili.lib.mod;

import android.os.Handler;

import app.player.ErrorReporter2;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModDownloadCleanTask extends PriorityTask {
    private Handler handler;
    private ModEnvHelper envHelper;
    private List<ModResourceInfo> resources;

    ModDownloadCleanTask(Handler handler, ModEnvHelper envHelper, List<ModResourceInfo> resources) {
        this.handler = handler;
        this.envHelper = envHelper;
        this.resources = resources;
    }

    @Override
    public void run() {
        // A null list skips cleaning entirely, so nothing is deleted without a list to compare
        // against; the handler still gets 106.
        if (resources == null) {
            setStatus(3);
            handler.sendEmptyMessage(106);
        } else {
            setStatus(2);
            try {
                List<File> resourceDirList = new ArrayList<>();
                for (ModResourceInfo info : resources) {
                    File resourceDir = envHelper.getCacheFile(info.getName(), info.getGroup(), info.getVersion());
                    // List membership uses File.equals, which compares path strings, so kept
                    // entries must match getCacheFile's path form exactly to survive.
                    if (!resourceDirList.contains(resourceDir)) {
                        resourceDirList.add(resourceDir);
                    }
                }

                cleanUnusedVersions(envHelper.getCacheDir(), resourceDirList);
                cleanUselessVersions(envHelper.getPreinstallDir());
                cleanUselessVersions(envHelper.getPatchDir());
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            handler.sendEmptyMessage(106);
            setStatus(3);
        }
    }

    /**
     * Only entries at the third level under cacheDir are candidates; first- and second-level
     * directories are never deleted, even when emptied.
     */
    private void cleanUnusedVersions(File cacheDir, List<File> resources) {
        File[] files = cacheDir.listFiles();
        // listFiles returns null for a missing or unreadable directory, so a missing cache makes
        // this a no-op.
        if (cacheDir.isDirectory() && files != null) {
            for (File file : files) {
                File[] versions = file.listFiles();
                if (versions != null) {
                    for (File resourceVersion : versions) {
                        File[] resourceVersions = resourceVersion.listFiles();
                        if (resourceVersions != null) {
                            for (File usedResourceDir : resourceVersions) {
                                if (!ModEnvHelper.isLockFileName(usedResourceDir.getName())
                                        && !resources.contains(usedResourceDir)) {
                                    ModLog.warn("ModDownloadCleanTask", "clean resource version dir : " + usedResourceDir.getPath());
                                    FileIo.delete(usedResourceDir);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Also used for the patch dir. The first-level name and second-level name are the readState
     * keys, and a second-level directory is deleted only when a history exists and its current
     * version equals a fresh initial version. That is the value ModEnvFilterStorage.deleteMod
     * records through updateState.
     */
    private void cleanUselessVersions(File preinstallDir) {
        File[] preinstallFiles = preinstallDir.listFiles();
        if (preinstallDir.isDirectory() && preinstallFiles != null) {
            for (File file : preinstallFiles) {
                File[] versions = file.listFiles();
                if (versions != null) {
                    for (File resourceVersion : versions) {
                        ModVersionHistory history = envHelper.readState(file.getName(), resourceVersion.getName());
                        if (history != null && ModVersionHistory.createInitialVersion().equals(history.getCurrentVersion())) {
                            ModLog.warn("ModDownloadCleanTask", "clean useless resource version dir : " + resourceVersion.getPath());
                            FileIo.delete(resourceVersion);
                        }
                    }
                }
            }
        }
    }
}
