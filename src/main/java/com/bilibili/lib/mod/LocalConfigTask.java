/*
 * Copies mod resources bundled in the app's assets into the local mod cache. run reads a JSON list
 * of resources from an asset file and matches each entry by key against the mods the cache listed
 * at construction. It extracts only entries with no cached mod or with a newer version, unzipping
 * or copying the asset as each entry requires. Each outcome goes to the handler as a per-entry
 * message (114). After all entries, one summary message (116) carries the keys that succeeded, the
 * status becomes 3, and failures are passed to batch tracking.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.StringBuilderWriter2;

import com.alibaba.fastjson.JSONArray;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.lib.mod.utils.ModJsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

public class LocalConfigTask extends PriorityTask {

    private Context context;
    /**
     * Snapshot of modStore.listMods(null) taken in the constructor; run compares config entries
     * against this list, so mods stored after construction are not seen.
     */
    private List<ModResourceInfo> mods;
    private ModCacheAccessor modStore;
    private ModEnvHelper envHelper;
    private Handler handler;

    LocalConfigTask(Context context, ModEnvHelper envHelper, ModCacheAccessor modStore, Handler handler) {
        this.context = context;
        this.envHelper = envHelper;
        this.mods = modStore.listMods(null);
        this.modStore = modStore;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Status 2 is set before any work, and status 3 is set in reportResult, which both the
        // read-failure path and the normal path reach once.
        setStatus(2);

        List<ModResourceInfo> localConfigs;
        try {
            localConfigs = readLocalConfig(ModEnvHelper.getConfigPath());
        } catch (Exception e) {
            // A failure to read the whole config is reported as one code: the ModException code
            // when there is one, else -1.
            int code = e instanceof ModException ? ((ModException) e).getCode() : -1;
            ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource all failed: \n" +
                    e.getMessage());
            // No config list and no successes are passed, so the handler gets a null list and
            // tracking gets only this one failure.
            reportResult(null, null, null, Collections.singletonList(code),
                    Collections.singletonList(e.getMessage()));
            return;
        }

        // The result lists stay null until the first success or failure, so a config with no
        // entries reports null lists, not empty ones.
        ArrayList<String> successList = null;
        ArrayList<String> failed = null;
        ArrayList<Integer> errorCodes = null;
        ArrayList<String> errorMsgs = null;
        if (localConfigs != null) {
            for (ModResourceInfo config : localConfigs) {
                String target = config.getKey();
                try {
                    // find current local resource
                    ModResourceInfo mod = null;
                    // Linear search by key; if no cached mod matches, mod stays null and
                    // extractEntry treats the entry as new.
                    for (ModResourceInfo entry : mods) {
                        if (entry.getKey().equals(target)) {
                            mod = entry;
                            break;
                        }
                    }
                    // An exception from extractEntry is recorded and the loop goes on, so one bad
                    // entry does not stop the others.
                    extractEntry(config, mod);
                    if (successList == null) {
                        successList = new ArrayList<>();
                    }
                    successList.add(target);
                    ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource finish: " + target);

                } catch (Exception e) {
                    if (failed == null) {
                        failed = new ArrayList<>();
                        // The three failure lists are created together and appended in the same
                        // order, so index i in each describes the same entry.
                        errorCodes = new ArrayList<>();
                        errorMsgs = new ArrayList<>();
                    }

                    int code = e instanceof ModException ? ((ModException) e).getCode() : -1;
                    failed.add(target);
                    errorMsgs.add(e.getMessage());
                    errorCodes.add(code);
                    ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource failed, code: " + code);
                }
            }
            ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource task finish");
        } else {
            // A null list means the asset had no content; this is not an error, and reportResult
            // still runs with null lists.
            ModLog.warn("ModDownloadLocalConfigTask", "there is no local config, no problem");
        }

        reportResult(localConfigs, successList, failed, errorCodes, errorMsgs);
    }

    private void reportResult(@Nullable List<ModResourceInfo> localConfigs, @Nullable ArrayList<String> successList,
                              @Nullable List<String> failed, @Nullable List<Integer> errorCodes, @Nullable List<String>
                                      errorMsgs) {
        // Message 116 carries only the keys that succeeded; failure details go to ModReportTracker
        // instead of the handler.
        Message msg = Message.obtain(handler, 116);
        Bundle data = new Bundle();
        data.putStringArrayList("bundle_list", successList);
        msg.setData(data);
        msg.sendToTarget();

        setStatus(3);
        ModReportTracker.trackBatch(localConfigs, failed, errorCodes, errorMsgs);
    }

    /**
     * Per-entry result message 114: the flag is 0 when code is 0 and -1 otherwise, e.g. code 241
     * gives flag -1.
     */
    private void sendExtractResult(int code, String pool, String resource) {
        Message msg = Message.obtain(handler, 114);

        Bundle data = new Bundle();
        data.putString("bundle_mod_pool", pool);
        data.putString("bundle_mod_resource", resource);
        data.putInt("bundle_error_code", code);
        data.putInt("bundle_flag", code == 0 ? 0 : -1);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Reads the whole asset as UTF-8 text and parses it as a JSON array of resources. An empty
     * asset gives null, and any failure, such as a missing asset or malformed JSON, becomes
     * ModException 240.
     */
    private List<ModResourceInfo> readLocalConfig(@NonNull String filename) throws ModException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(filename), "UTF-8");
            StringBuilderWriter2 dataString = new StringBuilderWriter2();
            long bytes = IoUtils.copy(reader, dataString);
            List<ModResourceInfo> configs;
            // A copy count of zero skips parsing, so an empty file yields null instead of a parse
            // error.
            if (bytes > 0) {
                JSONArray dataArray = JSONArray.parseArray(dataString.toString());
                configs = ModJsonUtils.parseResources(dataArray);
            } else {
                configs = null;
            }
            return configs;
        } catch (Exception e) {
            throw new ModException(240, e);
        } finally {
            // Closes the reader on both the return path and the throw path.
            IoUtils.close(reader);
        }
    }

    /**
     * Installs one config entry when it is not cached or is newer than the cached version;
     * otherwise it only logs. Every failure sends a 114 message and is then rethrown as a
     * ModException.
     */
    private void extractEntry(@NonNull ModResourceInfo config, @Nullable ModResourceInfo mod) throws ModException {
        try {
            // Validity is checked before the version comparison, so an invalid entry fails with
            // 241 even when the cache already holds it.
            if (!config.isValid()) {
                throw new ModException(241, "invalid local mod entry");
            }

            // Versions are compared with compareTo: a cached version that compares lower than the
            // config version is replaced, while an equal or higher one is skipped.
            if (mod == null || mod.getVersion().compareTo(config.getVersion()) < 0) {
                String pool = config.getName();
                String resource = config.getGroup();
                // The display name must be set before copyAssetFile, which names the output file
                // after it.
                config.setDisplayName(ModUtils.getUrlFileName(config));
                String dest = ModEnvHelper.getModPath(pool, resource);
                File cacheFile = envHelper.getCacheFile(pool, resource, config.getVersion());
                File cacheDir = cacheFile.getParentFile();

                // The directory is created before the free-space check, which inspects that
                // directory's path.
                ModUtils.forceMkdir(cacheDir);
                ModUtils.checkFreeSpace(cacheDir.getPath());
                boolean unzip = config.needsUnzip();
                if (unzip) {
                    unzipEntry(cacheFile, envHelper.getTempDir(pool, resource), dest);
                } else {
                    // A file that is not zipped is written inside cacheFile, under the display
                    // name set above.
                    copyAssetFile(new File(cacheFile, config.getDisplayName()), dest);
                }
                // The entry is stored in the cache only after extraction returns, so a failed
                // unzip or copy does not record it.
                modStore.putMod(config);
                sendExtractResult(0, pool, resource);

                ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource success: " + config.getKey() +
                        "/" +
                        config.getVersion() + ", is unzip: " + unzip);
            } else {
                ModLog.warn("ModDownloadLocalConfigTask", "don't need to extract local mod resource: " +
                        config.getKey() + "/" + config.getVersion());
            }
        } catch (Exception e) {
            // Other exceptions are wrapped as 243, so the cast below and the caller's code lookup
            // always get a ModException.
            if (!(e instanceof ModException)) {
                e = new ModException(243, e);
            }

            String pool = config.getName();
            // An empty or null pool or resource name is reported as "none", because the manager
            // ignores a 114 message when either value is null.
            String poolName = TextUtils.isEmpty(pool) ? "none" : pool;
            String resource = config.getGroup();
            String resourceName = TextUtils.isEmpty(resource) ? "none" : resource;
            sendExtractResult(((ModException) e).getCode(), poolName, resourceName);

            throw (ModException) e;
        }
    }

    /**
     * Deletes the old cache file and temp directory, unpacks the zip asset into a fresh temp
     * directory, then copies the unpacked contents to cacheFile. IO failures become ModException
     * 242 with the original message.
     */
    private void unzipEntry(File cacheFile, File tempDir, String dest) throws ModException {
        ZipInputStream zipInput = null;
        try {
            FileIo.delete(cacheFile);
            FileIo.delete(tempDir);
            ModUtils.forceMkdir(tempDir);
            zipInput = new ZipInputStream(context.getAssets().open(dest));
            ModUtils.extractZip(zipInput, tempDir);
            ModUtils.copyFile(tempDir, cacheFile);
        } catch (IOException e) {
            throw new ModException(242, e.getMessage());
        } finally {
            IoUtils.close(zipInput);
        }
    }

    /**
     * Deletes any existing file, makes sure its parent directory exists, then streams the asset
     * into it; IO failures become ModException 242.
     */
    private void copyAssetFile(File cacheFile, String dest) throws ModException {
        try {
            FileIo.delete(cacheFile);
            ModUtils.forceMkdir(cacheFile.getParentFile());
            ModUtils.writeStreamToFile(context.getAssets().open(dest), cacheFile);
        } catch (IOException e) {
            throw new ModException(242, e.getMessage());
        }
    }
}
