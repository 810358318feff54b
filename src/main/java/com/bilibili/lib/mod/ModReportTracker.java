/*
 * Builds analytics events for the mod resource manager and sends them through two channels. Most
 * trackers build a string map, often with a JSON "msg" blob, and pass it to sendReport. sendReport
 * logs the event in the TEST environment and forwards it to EventReporter2 unless the debug flag
 * is set. The trackMisaka group instead logs and samples APM events through MisakaApm. Directory
 * scans, hit analysis, x86 player steps and the update failure report run on HandlerFactory queue
 * 2. The only shared state is isIjkInitBy14, written while tracking init and read by the x86
 * player tracker.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import app.player.EventReporter2;
import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.ModResourceKey;
import app.player.ModUpdateInfo;
import app.player.NumberUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.exception.ExceptionFormatter;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.env.Env;
import com.bilibili.lib.foundation.env.EnvManager;
import com.bilibili.lib.mod.exception.ModErrorCodes;
import com.bilibili.lib.mod.utils.DownloadSession;
import com.bilibili.lib.mod.utils.ModRetryConfig;
import com.bilibili.lib.mod.utils.NetworkStatus;
import com.bilibili.okretro.BiliApiParseException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm;

/**
 * 用于数据上报
 */

final class ModReportTracker {

    /**
     * Set to true by trackModInit when the "player" name with group "ijkx86" is at major version
     * 14. Nothing shown resets it, and trackX86Ijk reports it as "initBy14".
     */
    private static boolean isIjkInitBy14 = false;

    /**
     * Sends one init event with the elapsed time and mod count, then one cover event per mod with
     * isInit true. The debug flag is read once and reused for all of them.
     */
    static void trackModInit(final long costTime,  final List<ModResourceInfo> modResourceInfoList) {
        try {
            boolean isDebug = ModResourceProvider.getManager().isDebug();
            JSONObject object = new JSONObject();
            object.put("costTime", String.valueOf(costTime));
            // An empty list gives num "0" and no cover events; a null list throws here and goes to
            // ErrorReporter2 with nothing sent.
            object.put("num", String.valueOf(modResourceInfoList.size()));

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "1");
            params.put("msg", object.toString());

            sendReport("public.modmanager.init.track", params, isDebug);

            for (ModResourceInfo mod : modResourceInfoList) {
                // The mod's name is passed as the pool and its group as the mod key of the cover
                // event.
                trackCover(mod.getName(), mod.getGroup(), mod.getVersion(), true, isDebug);

                if ("player".equals(mod.getName()) && "ijkx86".equals(mod.getGroup())) {
                    // The flag only moves from false to true here.
                    if (14 == mod.getVersion().getMajor()) {
                        isIjkInitBy14 = true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Uses the same event name as the init success path but with success "0". The numeric code
     * goes under "error" and the text under "msg".
     */
    static void trackInitFailure(final int code, final String error) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("success", "0");
            params.put("error", String.valueOf(code));
            params.put("msg", error);

            boolean isDebug = ModResourceProvider.getManager().isDebug();

            sendReport("public.modmanager.init.track", params, isDebug);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * The directory walk runs on queue 2 rather than on the caller's thread, and any failure
     * inside it is swallowed.
     */
    static void trackSpace(File modRoot) {
        HandlerFactory.post(2, () -> {
            try {
                // The size below uses 2 << 3, which is 16, as the depth limit. Integer division
                // truncates, so 52,428,800 bytes (50 MB) reports "5" and anything under 10 MB
                // reports "0".
                HashMap<String, String> params = new HashMap<>();
                // 除以1024*1024=1048576得到MB，再除以10后取整
                params.put("size", String.valueOf(
                        (long)computeDirSize(modRoot, 2 << 3) / 1024L / 1024L / 10L));
                boolean isDebug = ModResourceProvider.getManager().isDebug();
                sendReport("public.modmanager.space.track", params, isDebug);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Runs on queue 2. It classifies a lookup as a hit or a miss, gathers the local state behind
     * that result, sends the hit event, then sends the version outcome through trackVersionResult.
     */
    static void trackHit(Context context, @NonNull ModResource modResource, long cost) {
        HandlerFactory.post(2, () -> {
            try {
                JSONObject extraMsg = new JSONObject();

                String standbyType;
                // Stays 6 unless the version-history branch finds a last recorded SQL version
                // other than 6, which sets it to -1.
                int suitableSqlVersion = 6;
                String modVerStr = null;
                String localVersions = null;
                long lastModified = 0;

                // The resource's getName value fills every pool field below, and its getVersion
                // value fills every mod field.
                String modPool = modResource.getName();
                String modName = modResource.getVersion();
                boolean isHit = modResource.isAvailable();
                if (isHit) {
                    // On a hit, the last segment of the resource path becomes the version string.
                    // The parent directory's entries are listed only when that path is a
                    // directory.
                    standbyType = "1";  // 命中
                    File modFile = new File(modResource.getPath());
                    modVerStr = modFile.getName();
                    lastModified = modFile.lastModified();
                    File parentDir = modFile.getParentFile();
                    if (modFile.isDirectory()) {
                        localVersions = Arrays.toString(parentDir.list());
                    }
                } else {
                    // Miss path: reads the stored version history, and takes the cache directory
                    // as the parent of the cache file for version 0.
                    ModEnvHelper modEnv = new ModEnvHelper(context);

                    // 查询版本历史
                    ModVersionHistory verHistory = modEnv.readState(modPool, modName);

                    // 查询版本列表
                    File modDir = modEnv.getCacheFile(modPool, modName,
                            new ModResourceInfo.Version(0)).getParentFile();
                    // listFiles returns null for a missing or unreadable directory, which leaves
                    // localVersions null.
                    File[] files = modDir.listFiles();
                    // 存在文件夹并且里面有文件
                    if (files != null && files.length > 0) {
                        localVersions = Arrays.toString(modDir.list());
                    }
                    // Gives "2" when an info file exists without history, and "3" when neither
                    // exists.
                    if (verHistory == null) {
                        // 版本历史为空
                        standbyType = modEnv.hasInfoFile(modPool, modName) ? "2" : "3";
                        // 存在本地版本
                        if (localVersions != null) {
                            // 取名称最大的有效版本文件夹
                            File max = Collections.max(Arrays.asList(files), (f1, f2) -> {
                                // 文件或无法列出内容的文件夹排在前面
                                if (f1.isFile() || f1.isDirectory() && f1.list() == null) {
                                    // Files and unlistable directories compare lower, so the
                                    // maximum is a listable directory whenever one exists. Between
                                    // two such directories the names compare as strings, so "9"
                                    // beats "10".
                                    return -1;
                                }
                                if (f2.isFile() || f2.isDirectory() && f2.list() == null) {
                                    return 1;
                                }
                                return f1.getName().compareTo(f2.getName());
                            });
                            // If every entry is a file or unlistable, max is one of those. This
                            // check then leaves modVerStr null and lastModified 0.
                            if (max.isDirectory() && max.list() != null) {
                                modVerStr = max.getName();
                                lastModified = max.lastModified();
                            }
                        }
                    } else {
                        // 有版本历史记录
                        standbyType = "4";
                        // With history, its current version supplies both the version string and
                        // the timestamp of its cache file.
                        suitableSqlVersion = verHistory.getLastHistorySql() == 6 ? 6 : -1;
                        modVerStr = verHistory.getCurrentVersion().toString();
                        lastModified = modEnv.getCacheFile(modPool, modName,
                                verHistory.getCurrentVersion()).lastModified();
                        // The full version and SQL histories go only into the JSON extra, not into
                        // the flat params.
                        extraMsg.put("verHistory", verHistory.getHistoryVersions());
                        extraMsg.put("sqlHistory", verHistory.getHistorySqlList());
                    }
                }
                // A parseable version string is reduced to its major number, so "ver" and the
                // Misaka result carry only the major. An unparseable string passes through
                // unchanged, and null stays null.
                if (modVerStr != null) {
                    ModResourceInfo.Version version =
                            ModResourceInfo.Version.parse(modVerStr);
                    if (version != null) {
                        modVerStr = String.valueOf(version.getMajor());
                    }
                }

                extraMsg.put("standbyType", standbyType);
                extraMsg.put("queryTime", cost);
                extraMsg.put("modifyTime", lastModified);
                extraMsg.put("suitableSqlVer", suitableSqlVersion);
                // org.json drops a key when put with null, so a null localVersions is left out of
                // the message.
                extraMsg.put("localVersions", localVersions);

                HashMap<String, String> params = new HashMap<>();

                params.put("hit", isHit ? "1" : "0");
                params.put("path", modPool + "/" + modName);
                params.put("pool", modPool);
                params.put("mod", modName);
                params.put("ver", modVerStr);
                params.put("msg", extraMsg.toString());

                // Hit events always pass isDebug false, so they reach EventReporter2 even when the
                // manager is in debug mode.
                sendReport("public.modmanager.hit.track", params, false);
                // A miss sends Misaka outcome 3 with errorcode "-1"; a hit sends outcome 2 with
                // "0".
                trackVersionResult(modPool, modName, modVerStr, isHit);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * The code is fixed at "200" and no error field is added.
     */
    static void trackListSuccess(DownloadSession downloadSession) {
        try {
            JSONObject object = new JSONObject();
            object.put("net", downloadSession.state);
            object.put("pool", downloadSession.pool);
            object.put("mod", downloadSession.mod);

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "1");
            params.put("code", "200");
            params.put("msg", object.toString());

            boolean isDebug = ModResourceProvider.getManager().isDebug();
            sendReport("public.modmanager.list.track", params, isDebug);
        } catch (Exception ignored) {
        }
    }

    static void trackListFailure(DownloadSession downloadSession) {
        // A session whose attempt code is 10000 is only logged and never reported.
        if (downloadSession.attempt == 10000) {
            ModLog.error("ModReportTracker", "avoid report useless error code: " + downloadSession.attempt);
            return;
        }
        try {
            // This must run before any field is read, because it can move attempt into statusCode
            // and replace it with 10.
            correctErrorCode(downloadSession);

            JSONObject object = new JSONObject();
            object.put("net", downloadSession.state);
            object.put("errorNet", NetworkStatus.getNetworkType());
            object.put("pool", downloadSession.pool);
            object.put("mod", downloadSession.mod);
            object.put("lastErrorCode", downloadSession.statusCode);

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "0");
            params.put("code", String.valueOf(downloadSession.attempt));
            params.put("error", describeException(downloadSession.lastError));
            params.put("msg", object.toString());

            boolean isDebug = ModResourceProvider.getManager().isDebug();
            sendReport("public.modmanager.list.track", params, isDebug);
        } catch (Exception ignored) {
        }
    }

    /**
     * Old and new versions fall back to 0 when the source or target state is null. After the
     * update event, a cover event is sent with isInit false.
     */
    static void trackUpdateSuccess(DownloadSession downloadSession) {
        try {
            int oldVersion = downloadSession.sourceState == null ? 0 : downloadSession.sourceState.getMajor();
            int newVersion = downloadSession.targetState == null ? 0 : downloadSession.targetState.getMajor();

            JSONObject object = new JSONObject();
            object.put("patchMode", downloadSession.errorCode);
            object.put("apiTime", downloadSession.connectTimeMs);
            object.put("isFree", downloadSession.isNetworkChanged ? 1 : 0);
            object.put("isFromConfigList", downloadSession.isFromCache ? 1 : 0);
            object.put("arch", getArchType());

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "1");
            params.put("code", "0");
            params.put("path", downloadSession.pool + "/" + downloadSession.mod);
            params.put("pool", downloadSession.pool);
            params.put("mod", downloadSession.mod);
            params.put("oldVer", String.valueOf(oldVersion));
            params.put("newVer", String.valueOf(newVersion));
            // Each report key takes the session field beside it: downloadSize reads startTimeMs,
            // totalSize reads endTimeMs, and so on down to wifiOnly reading isSuccess.
            params.put("downloadSize", String.valueOf(downloadSession.startTimeMs));
            params.put("totalSize", String.valueOf(downloadSession.endTimeMs));
            params.put("downloadTime", String.valueOf(downloadSession.readTimeMs));
            params.put("extractTime", String.valueOf(downloadSession.sizeBytes));
            params.put("mergeTime", String.valueOf(downloadSession.downloadedBytes));
            params.put("beginNet", String.valueOf(downloadSession.state));
            params.put("endNet", String.valueOf(NetworkStatus.getNetworkType()));
            params.put("retryCount", String.valueOf(downloadSession.retryCount));
            params.put("breakpoint", downloadSession.isCacheHit ? "1" : "0");
            params.put("format", downloadSession.finished ? "1" : "0");
            params.put("increment", downloadSession.isRetry ? "1" : "0");
            params.put("sessionId", downloadSession.sessionId);
            params.put("wifiOnly", downloadSession.isSuccess ? "1" : "0");
            // Always "0" on success; the failure report sets "1" only for attempt code 212.
            params.put("forbidden", "0");
            params.put("msg", object.toString());

            boolean isDebug = ModResourceProvider.getManager().isDebug();
            sendReport("public.modmanager.update.track", params, isDebug);

            // A null targetState makes trackCover throw inside its own catch, so then only the
            // update event goes out.
            trackCover(downloadSession.pool, downloadSession.mod, downloadSession.targetState, false, isDebug);
        } catch (Exception ignored) {
        }
    }

    /**
     * Corrects the code on the calling worker thread, then sends the report from queue 2 after
     * ModRetryConfig.getDownloadDelay(). The lambda reads the same session object, so fields
     * changed during the delay show up in the report.
     */
    @WorkerThread
    static void trackUpdateFailure(DownloadSession downloadSession) {
        if (downloadSession.attempt == 10000) {
            ModLog.error("ModReportTracker", "avoid report useless error code: " + downloadSession.attempt);
            return;
        }

        // This first correction uses the network state at the moment of failure.
        correctErrorCode(downloadSession);

        HandlerFactory.postDelayed(2, () -> {
            // Checked again after the delay. If the first call already set attempt to 10, this
            // returns at once, so the original code saved in statusCode is not overwritten.
            correctErrorCode(downloadSession);
            try {
                String errorStr = describeException(downloadSession.lastError);
                int oldVersion = downloadSession.sourceState == null ? 0 : downloadSession.sourceState.getMajor();
                int newVersion = downloadSession.targetState == null ? 0 : downloadSession.targetState.getMajor();

                JSONObject object = new JSONObject();
                object.put("patchMode", downloadSession.errorCode);
                object.put("apiTime", downloadSession.connectTimeMs);
                object.put("isFree", downloadSession.isNetworkChanged ? 1 : 0);
                object.put("isFromConfigList", downloadSession.isFromCache ? 1 : 0);
                object.put("isInterrupted", downloadSession.isAborted ? 1 : 0);
                object.put("lastErrorCode", downloadSession.statusCode);
                object.put("arch", getArchType());

                HashMap<String, String> params = new HashMap<>();
                params.put("success", "0");
                params.put("code", String.valueOf(downloadSession.attempt));
                params.put("path", downloadSession.pool + "/" + downloadSession.mod);
                params.put("pool", downloadSession.pool);
                params.put("mod", downloadSession.mod);
                params.put("oldVer", String.valueOf(oldVersion));
                params.put("newVer", String.valueOf(newVersion));
                params.put("downloadSize", String.valueOf(downloadSession.startTimeMs));
                params.put("totalSize", String.valueOf(downloadSession.endTimeMs));
                params.put("downloadTime", String.valueOf(downloadSession.readTimeMs));
                params.put("extractTime", String.valueOf(downloadSession.sizeBytes));
                params.put("mergeTime", String.valueOf(downloadSession.downloadedBytes));
                params.put("beginNet", String.valueOf(downloadSession.state));
                params.put("endNet", String.valueOf(NetworkStatus.getNetworkType()));
                params.put("retryCount", String.valueOf(downloadSession.retryCount));
                params.put("breakpoint", downloadSession.isCacheHit ? "1" : "0");
                params.put("format", downloadSession.finished ? "1" : "0");
                params.put("increment", downloadSession.isRetry ? "1" : "0");
                params.put("sessionId", downloadSession.sessionId);
                params.put("wifiOnly", downloadSession.isSuccess ? "1" : "0");
                // "1" only when the attempt code is 212.
                params.put("forbidden", downloadSession.attempt == 212 ? "1" : "0");
                params.put("error", errorStr);
                params.put("msg", object.toString());

                boolean isDebug = ModResourceProvider.getManager().isDebug();
                sendReport("public.modmanager.update.track", params, isDebug);
            } catch (Exception ignored) {
            }
        }, ModRetryConfig.getDownloadDelay());
    }

    /**
     * Rewrites the code only when three things hold: attempt is not already 10, the device reports
     * no connection, and ModErrorCodes counts the code as a success code. Otherwise the session is
     * left untouched.
     */
    private static void correctErrorCode(DownloadSession downloadSession) {
        int realCode = downloadSession.attempt;
        if (realCode == 10 || NetworkStatus.isConnected(
                BiliContext.getApplication()) || !ModErrorCodes.isSuccessCode(realCode)) {
            return;
        }
        // The original code is kept in statusCode, which both failure reports send as
        // "lastErrorCode".
        downloadSession.statusCode = realCode;
        downloadSession.attempt = 10;
        ModLog.error("ModReportTracker", "trackUpdateFailed real code is no network");
    }

    /**
     * Has no try block of its own; sendReport catches its own failures. A null errorStr is stored
     * as a null value in the map.
     */
    static void trackDbError(int code, @Nullable String errorStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("error", errorStr);
        sendReport("public.modmanager.db.track", params, false);
    }

    /**
     * A null info sends nothing. Pool, mod and version come from the info's name, group and
     * version.
     */
    static void trackDelete(@Nullable ModResourceInfo info, boolean isSuccess) {
        if (info == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("pool", info.getName());
            args.put("mod", info.getGroup());
            // String.valueOf gives the Version's toString form here, not just the major number.
            args.put("version", String.valueOf(info.getVersion()));
            args.put("isSuccess", isSuccess ? "1" : "0");

            trackFunction("delete", args, 0);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * The plain overload reports code 0, and the rescue overload below always reports code 4.
     */
    static void trackUpdate(ModUpdateInfo updateInfo) {
        trackUpdate(updateInfo, false, null, 0);
    }

    static void trackUpdate(ModUpdateInfo updateInfo, boolean isRescue, @Nullable String errorStr) {
        trackUpdate(updateInfo, isRescue, errorStr, 4);
    }

    /**
     * The flags are written as "1" or "0"; a null errorStr is stored as null under "msg".
     */
    private static void trackUpdate(ModUpdateInfo updateInfo, boolean isRescue, @Nullable String errorStr, int code) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("pool", updateInfo.getPoolName());
            args.put("mod", updateInfo.getModName());
            args.put("isForce", updateInfo.isForce() ? "1" : "0");
            args.put("isImmediate", updateInfo.isImmediate() ? "1" : "0");
            args.put("isRescue", isRescue ? "1" : "0");
            args.put("msg", errorStr);

            trackFunction("update", args, code);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * Follows the same 0-versus-4 code pattern as trackUpdate; a null pool is stored as is.
     */
    static void trackUpdateAll(@Nullable String pool) {
        trackUpdateAll(pool, false, null, 0);
    }

    static void trackUpdateAll(@Nullable String pool, boolean isRescue, @Nullable String errorStr) {
        trackUpdateAll(pool, isRescue, errorStr, 4);
    }

    /**
     * Unlike trackUpdate, this sends no mod or force flags, only the pool, rescue flag and
     * message.
     */
    private static void trackUpdateAll(@Nullable String pool, boolean isRescue, @Nullable String errorStr, int code) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("pool", pool);
            args.put("isRescue", isRescue ? "1" : "0");
            args.put("msg", errorStr);

            trackFunction("updateAll", args, code);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    static void trackBatch(@Nullable List<ModResourceInfo> modResourceInfoList,
                           @Nullable List<String> modResourcePoolList,
                           @Nullable List<Integer> modMinSDKVersionList,
                           @Nullable List<String> modMinVersionNameList) {
    }

    /**
     * Query events always carry code 5, with the key's toString under "args".
     */
    static void trackQuery(@NonNull ModResourceKey key, boolean isRescue, @Nullable String errorStr) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("pool", key.getPoolName());
            args.put("mod", key.getModName());
            args.put("errorMsg", errorStr);
            args.put("isRescue", isRescue ? "1" : "0");
            args.put("args", key.toString());

            trackFunction("query", args, 5);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * Init function events always carry code 3.
     */
    static void trackInit(String errorMsg, boolean isRescue) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("errorMsg", errorMsg);
            args.put("isRescue", isRescue ? "1" : "0");

            trackFunction("init", args, 3);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * notifyChanged events always carry code 6.
     */
    static void trackNotifyChanged(String errorMsg, boolean isRescue) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("errorMsg", errorMsg);
            args.put("isRescue", isRescue ? "1" : "0");

            trackFunction("notifyChanged", args, 6);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * isInitFinish events always carry code 7.
     */
    static void trackIsInitFinish(String errorMsg, boolean isRescue) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("errorMsg", errorMsg);
            args.put("isRescue", isRescue ? "1" : "0");

            trackFunction("isInitFinish", args, 7);
        } catch (Exception e) {
            BLog.e("ModReportTracker", e);
        }
    }

    /**
     * Adds "method" and "code" last, so they overwrite any same-named entries from the caller.
     * Every function event is sent with isDebug false.
     */
    private static void trackFunction(String methodName, HashMap<String, String> args, int code) {
        args.put("method", methodName);
        args.put("code", String.valueOf(code));
        sendReport("public.modmanager.function.track", args, false);
    }

    /**
     * isInit true writes init "0", and false writes "1". A null modVersion throws at toString, and
     * the event is dropped silently.
     */
    private static void trackCover(@NonNull String modPool, @NonNull String modKey, ModResourceInfo.Version modVersion, boolean isInit, boolean isDebug) {
        try {
            JSONObject extraMsg = new JSONObject();
            extraMsg.put("wholeVer", modVersion.toString());
            extraMsg.put("scale", ModEnvHelper.getDensityScale());
            extraMsg.put("arch", getArchType());
            extraMsg.put("buildVer", BiliConfig.getBuildNumber());
            extraMsg.put("mobiApp", BiliConfig.getAppSecret());
            // "emulator" takes whatever the manager's net handler returns from get().
            extraMsg.put("emulator", ModResourceProvider.getManager().getNetHandler().get());

            HashMap<String, String> params = new HashMap<>();
            params.put("init", isInit ? "0" : "1");
            params.put("path", modPool + "/" + modKey);
            params.put("pool", modPool);
            params.put("mod", modKey);
            params.put("ver", String.valueOf(modVersion.getMajor()));
            params.put("msg", extraMsg.toString());

            sendReport("public.modmanager.cover.track", params, isDebug);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports only when exactly two flags come back: the first as newArch and the second as
     * oldArch.
     */
    static void trackX86Statistics() {
        String[] modArchArray = ModEnvHelper.getX86Flags();
        if (modArchArray == null || modArchArray.length != 2) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("newArch", modArchArray[0]);
        params.put("oldArch", modArchArray[1]);
        sendReport("public.modmanager.x86statistics.track", params, false);
    }

    /**
     * Runs only when getArchType gives "3", the pool is "player", and the mod name is empty or
     * "ijkx86". The report itself is posted to queue 2.
     */
    static void trackX86Ijk(String modPool, String modName, int stepCode, String... keyValue) {
        if (!"3".equals(getArchType()) || !"player".equals(modPool)) {
            return;
        }
        if (!"".equals(modName) && !"ijkx86".equals(modName)) {
            return;
        }
        HandlerFactory.post(2, () -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("step", String.valueOf(stepCode));
                params.put("arch", getArchType());
                params.put("initBy14", isIjkInitBy14 ? "1" : "0");
                // keyValue is read as key, value pairs. An odd count drops all extras:
                // ("a","1","b") adds nothing, while ("a","1") adds a=1.
                if (keyValue.length % 2 == 0) {
                    for (int i = 0; i < keyValue.length; i += 2) {
                        params.put(keyValue[i], keyValue[i + 1]);
                    }
                }
                sendReport("public.modmanager.x86ijk.track", params, false);
            } catch (Exception ignored) {

            }
        });
    }

    /**
     * Every event reaches this sink except the Misaka ones. In the TEST environment it logs the
     * event even when isDebug is true.
     */
    private static void sendReport(String eventName, HashMap<String, String> params, boolean isDebug) {
        try {
            Env env = EnvManager.INSTANCE.getCurrent();
            if (env == Env.TEST) {
                // HashMap iteration order is not insertion order, and each line ends with a
                // trailing ", ".
                StringBuilder builder = new StringBuilder(eventName + ": ");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append(entry.getKey()).append(":").append(entry.getValue()).append(", ");
                }
                Log.w("ModReportTracker", builder.toString());
            }
            // The debug flag blocks only the network report, not the TEST log above.
            if (!isDebug) {
                EventReporter2.report(false, 5, "002312", eventName, params, 1);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    // event: 1 版本查询 2 下载解压合并
    // step: 1 开始 2 成功 3 失败

    /**
     * 开始版本查询
     */
    static void trackStepStart(String modPool, String modKey) {
        // Phase 1 (version query) with outcome 1 (start), following the legend above.
        trackMisaka(modPool, modKey, 1, 1, null);
    }

    /**
     * 包含成功和失败状态
     */
    static void trackVersionResult(String modPool, String modKey, String version, boolean isSuccess) {
        // version may be null when trackHit found no local version.
        HashMap<String, String> addition = new HashMap<>();
        addition.put("ver", version);
        addition.put("errorcode", isSuccess ? "0" : "-1");
        int modEvent = isSuccess ? 2 : 3;
        trackMisaka(modPool, modKey, 1, modEvent, addition);
    }

    /**
     * 开始下载 & 解压 & 合并
     */
    static void trackStepFinish(String modPool, String modKey) {
        // Sends phase 2 with outcome 1, the start marker in the legend.
        trackMisaka(modPool, modKey, 2, 1, null);
    }

    /**
     * 下载 & 解压 & 合并的成功与失败
     */
    static void trackCoverResult(DownloadSession downloadSession, boolean success, int easyCorrectVersion) {
        int errorCode = downloadSession.attempt;
        int version = easyCorrectVersion;
        int modEvent = success ? 2 : 3;
        // Attempt code 10000 forces outcome 2 and version -1 whatever success says, while
        // errorcode still carries 10000.
        if (downloadSession.attempt == 10000) {
            version = -1;
            modEvent = 2;
        }
        HashMap<String, String> addition = new HashMap<>();
        addition.put("ver", String.valueOf(version));
        addition.put("errorcode", String.valueOf(errorCode));
        addition.put("arch", getArchType());
        trackMisaka(downloadSession.pool, downloadSession.mod, 2, modEvent, addition);
    }

    /**
     * The step parameter is stored under "event" and event under "step", so callers pass the phase
     * first and the outcome second to match the legend. An empty pool becomes "all-list" and an
     * empty key becomes "none". Entries from addition are added last and overwrite same keys.
     */
    private static void trackMisaka(@Nullable String pool, @Nullable String key, int step, int event, @Nullable Map<String, String> addition) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("event", String.valueOf(step));
            args.put("step", String.valueOf(event));
            args.put("pool", TextUtils.isEmpty(pool) ? "all-list" : pool);
            args.put("mod", TextUtils.isEmpty(key) ? "none" : key);
            if (addition != null) {
                args.putAll(addition);
            }

            // Logged on every call. The network report below happens only when the config switch
            // is on and the sample passes.
            MisakaApm.log(100011L, args, 4, "misaka.backup", MisakaApm.defaultTransform);

            if (BLConfig.requireEnabledConfig().get("mod_misaka_report_enable", Boolean.valueOf(false)) == Boolean.TRUE) {
                final String sampleKey = "misaka.apm_mod_report_rate";
                // The rate defaults to "100". A non-numeric value throws NumberFormatException,
                // caught below, so the log above is kept but no report is sent.
                String sample = (String) BLConfig.requireValueConfig().get(sampleKey, "100");
                if (sample != null && NumberUtils.INSTANCE.sampleOneIn(Integer.valueOf(sample))) {
                    MisakaApm.report(100011L, args, false, 1);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Event "1" when sampling, "2" otherwise. Sends the URL and headers of both request and
     * response with the given bodies, with no config gate.
     */
    static void trackHttpCall(Response response, String localMd5, String reqParams, String resParams, boolean isSampling)  {
        try {
            Request request = response.request();
            HashMap<String, String> args = new HashMap<>();
            args.put("event", isSampling ? "1" : "2");
            args.put("local_md5", localMd5);
            args.put("url", request.url().toString());
            args.put("request_header", request.headers().toString());
            args.put("request_params", reqParams);
            args.put("response_headers", response.headers().toString());
            args.put("response_params", resParams);

            MisakaApm.report(100016L, args, false, 1);
        } catch (Exception ignore) {
        }
    }

    // 区分上报的错误类型
    private static String describeException(Exception error) {
        // Turns the last session error into one line prefixed by its type; a null error gives
        // "none".
        String errorStr;
        if (error == null) {
            errorStr = "none";
        } else if (error instanceof BiliApiException) {
            errorStr = "BiliApiException: " + ((BiliApiException) error).mCode;
        } else if (error instanceof BiliApiParseException) {
            // For parse errors the message comes from the cause, not from the outer exception.
            errorStr = "BiliApiParseException: " + error.getCause().getLocalizedMessage();
        } else if (error instanceof HttpException) {
            errorStr = "BiliHttpException: " + error.getLocalizedMessage();
        } else if (error instanceof SecurityException) {
            errorStr = "SecurityException: " + error.getLocalizedMessage();
        } else if (error instanceof IOException) {
            // The root cause picks the prefix, but the message shown is still the outer
            // IOException's.
            Throwable cause = ExceptionFormatter.getRootCause(error);
            if (cause instanceof UnknownHostException) {
                errorStr = "UnknownHostException: " + error.getLocalizedMessage();
            } else if (cause instanceof ConnectException) {
                errorStr = "ConnectException: " + error.getLocalizedMessage();
            } else {
                errorStr = "IOException: " + error.getLocalizedMessage();
            }
        } else {
            errorStr = "Exception: " + error.getLocalizedMessage();
        }
        return errorStr;
    }

    /**
     * @param maxUsableDepth 文件夹使用最大深度
     * @return 文件夹展平后字节数
     */
    private static long computeDirSize(File root, int maxUsableDepth) {
        // Sums file lengths recursively, lowering the depth by one per directory level. With depth
        // 16, files in the root and up to 15 nested levels are counted.
        long result = 0;
        if (maxUsableDepth > 0) {
            File[] files = root.listFiles();
            // A missing or unreadable directory adds 0.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        result += file.length();
                    } else {
                        result += computeDirSize(file, maxUsableDepth - 1);
                    }
                }
            }
        } else {
            // A directory reached at depth 0 is logged and adds nothing, while its siblings are
            // still counted.
            BLog.e("ModReportTracker", "exceed max traversal depth !");
        }
        return result;
    }

    /**
     * Gives "3" for x86 or x86_64 and "1" for any other architecture. trackX86Ijk relies on "3" to
     * decide whether to report.
     */
    private static String getArchType() {
        ModEnvHelper.MODARCH modArch = ModEnvHelper.getArch();
        return modArch == ModEnvHelper.MODARCH.X86 || modArch == ModEnvHelper.MODARCH.X86_64 ? "3" : "1";
    }
}
