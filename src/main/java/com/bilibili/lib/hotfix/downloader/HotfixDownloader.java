/*
 * Asks a server whether a Tinker patch is offered, downloads it when needed and hands the file to
 * Tinker for installation. checkUpdate drives a four-step bolts chain that alternates between
 * background and UI executors. The steps are: query the server, report the answer, compare the
 * offered MD5 with the running, pending and cached patch, then download. The downloading flag
 * allows one check at a time and is cleared at the end of the chain or by the download listener.
 * retryApply and applyPatch post their work to the handler from HandlerFactory.getHandler(2).
 */
package com.bilibili.lib.hotfix.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.NetworkUtils2;
import app.player.HandlerFactory;
import app.player.PatchReporter;
import app.player.PatchFileStore;
import app.player.HotfixConfig;
import app.player.HttpClientHolder;
import app.player.ErrorLogger2;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliConfig;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.downloader.DefaultDownloadProcessor;
import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.lib.downloader.core.DownloadError;
import com.bilibili.lib.downloader.core.DownloadListener2;
import com.bilibili.lib.downloader.core.DownloadProcessor;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.foundation.env.EnvManager;
import com.bilibili.lib.hotfix.HotfixBiliApplicationLike;
import com.bilibili.nativelibrary.LibBili;
import com.bilibili.nativelibrary.SignedQuery;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HotfixDownloader {
    private static final String TAG = "HotfixDownloader";
    /**
     * The field is volatile so that the double-checked lock in getInstance cannot hand out a
     * partly constructed instance.
     */
    private static volatile HotfixDownloader instance;
    private AtomicBoolean downloading = new AtomicBoolean(false);
    @Nullable
    private DownloadProcessor downloader;
    /**
     * Both fields are filled when the singleton is constructed, so HotfixBiliApplicationLike must
     * already exist. Otherwise getApplicationLike returns null and construction throws
     * NullPointerException.
     */
    private HotfixBiliApplicationLike applicationLike = HotfixBiliApplicationLike.getApplicationLike();
    private final Context appContext = applicationLike.getApplication();

    public static HotfixDownloader getInstance() {
        if (instance == null) {
            synchronized (HotfixDownloader.class) {
                if (instance == null) {
                    instance = new HotfixDownloader();
                }
            }
        }

        return instance;
    }

    private HotfixDownloader() {
    }

    public void checkUpdate() {
        // isHotfixEnabled is checked first, so when Tinker is disabled the flag is left untouched.
        // compareAndSet makes a second call during a running check return without doing any work.
        if (isHotfixEnabled() && downloading.compareAndSet(false, true)) {
            Task.callInBackground(() -> {
                // Without a network this only posts retryApply(null). That call can rerun a
                // pending Tinker retry but starts no new apply.
                if (isNetworkUnavailable()) {
                    TinkerLog.w(TAG, "can not update patch because no network!");
                    retryApply(null);
                } else {

                    // This remote switch defaults to true. When it is off, the task yields null
                    // and the later steps fall through to clearing the flag.
                    Boolean abEnable = BLConfig.requireEnabledConfig().get("hotfix_enable", true);
                    if (abEnable != null && abEnable) {
                        return requestPatchInfo();
                    } else {
                        TinkerLog.w(TAG, "hotfix can not update patch because ab not enable!");
                    }
                }
                return null;
            }).continueWith(h2 -> {
                Exception exception = h2.getError();
                PatchInfo info = null;
                // A failed server request arrives here as the task's error. A -304 reply arrives
                // as a PatchInfo with noUpdate set and is turned into null, so no later step acts
                // on it.
                if (exception != null) {
                    PatchReporter.reportCheckFailed(((APIException) exception).errorCode, exception.getMessage());
                    retryApply(null);
                } else {
                    info = h2.getResult();
                    if (info != null && (info.noUpdate)) {
                        PatchReporter.reportNoUpdate();
                        info = null;
                    }
                    if (info != null) PatchReporter.reportPatchFound(info.patchMd5);
                }
                return info;
            }, Task.UI_THREAD_EXECUTOR).continueWith(h2 -> {
                // Runs on the background executor because it hashes the cached patch file.
                PatchInfo info = h2.getResult();
                if (info != null) {
                    String patchMd5 = info.patchMd5;
                    File patchDir = PatchFileStore.getPatchDir(appContext, patchMd5);
                    boolean canUseCacheFile = true;
                    String currentPatchVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
                    String loadedPatchVersion = PatchFileStore.getNewPatchVersion(appContext);
                    String md5 = SharePatchFileUtil.getMD5(patchDir);

                    // Any one of three matches counts as already having the patch. If it equals
                    // the running version, nothing is done. If it equals the stored new version,
                    // the patch is installed and waits for a restart. If it equals the MD5 of the
                    // cached file, the file is applied from disk.
                    if (patchMd5.equals(currentPatchVersion) || patchMd5.equals(loadedPatchVersion) || patchMd5.equals(md5)) {
                        PatchReporter.reportPatchExists(patchMd5);
                        if (patchMd5.equals(currentPatchVersion)) {
                            TinkerLog.i(TAG, "patch has been loaded and clean history files!");
                        } else {
                            if (patchMd5.equals(loadedPatchVersion)) {
                                TinkerLog.w(TAG, "patch has been applied successfully and just wait to load!");
                            } else {
                                applyPatch(patchDir.getAbsolutePath());
                            }
                        }
                    } else {
                        // Tinker's directory is cleared only while the patch service is not
                        // running, so an install in progress keeps its files.
                        if (!TinkerServiceInternals.isTinkerPatchServiceRunning(appContext)) {
                            PatchFileStore.clearTinkerDir(appContext);
                        }
                        canUseCacheFile = false;
                    }
                    // Returning null tells the next step that nothing needs downloading.
                    return canUseCacheFile ? null : info;
                }
                return null;
            }, Task.BACKGROUND_EXECUTOR).continueWith(h2 -> {
                PatchInfo info = h2.getResult();
                if (info != null) {
                    // The network is checked again just before downloading. Without a network, a
                    // retry is posted and the flag is cleared below.
                    if (!isNetworkUnavailable()) {
                        // the download callbacks reset the flag
                        downloadPatch(info);
                        return null;
                    } else {
                        TinkerLog.w(TAG, "can not download patch because no network!");
                        retryApply(null);
                    }
                }
                // Every path that does not start a download reaches this line, so the flag is
                // released.
                downloading.set(false);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void retryApply(@Nullable final String patchPath) {
        HandlerFactory.getHandler(2).post(
                () -> {
                    TinkerLog.i(TAG, "retry patch apply");
                    // Tinker's pending retry is checked first. When it reports a retry, patchPath
                    // is ignored.
                    if (UpgradePatchRetry.getInstance(appContext).onPatchRetryLoad()) {
                        PatchReporter.reportRetry();
                        TinkerLog.i(TAG, "patch file has been downloaded and is applying, just retry patch!");
                    } else {
                        if (!TextUtils.isEmpty(patchPath)) {
                            applyPatch(patchPath);
                            TinkerLog.i(TAG, "patch file has been downloaded and not apply, try patch!");
                        } else {
                            TinkerLog.i(TAG, "don't need to patch, maybe is performing or unnecessary");
                        }
                    }
                }
        );
    }

    private void applyPatch(final String patchPath) {
        HandlerFactory.getHandler(2).post(
                () -> {
                    // Tinker's patch processing is started for the file at patchPath on the posted
                    // handler.
                    TinkerInstaller.onReceiveUpgradePatch(appContext, patchPath);
                    TinkerLog.i(TAG, "try patch apply");
                }
        );
    }

    private void downloadPatch(@NonNull final PatchInfo patchInfo) {
        if (isHotfixEnabled()) {
            if (downloader == null) {
                // The processor is created on the first download and reused by later ones.
                downloader = new DefaultDownloadProcessor(1);
                downloader.withContext(appContext);
            }

            File patchDir = PatchFileStore.getPatchDir(appContext, patchInfo.patchMd5);

            // The download is not resumable and overwrites any existing file, so each attempt
            // fetches the whole file into the path that getPatchDir gives for this MD5.
            DownloadRequest request = new DownloadRequest(patchInfo.patchUrl)
                    .setDestFile(patchDir)
                    .setResumable(false)
                    .setOverwrite(true)
                    .setVerifier((request1) -> {
                        // A truncated or altered file hashes differently from the server's
                        // patch_md5 and fails with DownloadError 1202.
                        String md5 = SharePatchFileUtil.getMD5(request1.getDestFile());
                        if (!patchInfo.patchMd5.equals(md5)) {
                            throw new DownloadError(1202, "File MD5 is invalid.");
                        }
                    })
                    .setListener(new DownloadListener2() {
                        @Override
                        public void onStart(DownloadRequest request) {
                            TinkerLog.i(TAG, "patch file download success");
                            PatchReporter.reportDownloadSuccess(patchInfo.patchMd5);
                            applyPatch(patchDir.getAbsolutePath());
                            downloading.set(false);
                        }

                        @Override
                        public void onFailure(DownloadRequest request, int error, String errorInfo) {
                            TinkerLog.e(TAG, "patch file download fail");
                            PatchReporter.reportDownloadFailed(error, errorInfo, patchInfo.patchMd5);
                            retryApply(null);
                            downloading.set(false);
                        }

                        @Override
                        public void onProgress(DownloadRequest request, long total, long current, int what, long speed) {

                        }

                        @Override
                        public boolean isPaused() {
                            // Returning false means the download is never paused.
                            return false;
                        }
                    });
            downloader.getPriority(request);
        }
    }

    @NonNull
    @WorkerThread
    private PatchInfo requestPatchInfo() throws Exception {
        PatchInfo patchInfo = null;
        Response response = null;
        // LibBili.signQuery signs these parameters, and its result is sent as the encoded query.
        Map<String, String> params = buildQueryParams();
        try {
            SignedQuery signedQuery = LibBili.signQuery(params);
            // Six-second connect and read timeouts, with no connection retry, limit how long the
            // background step can block.
            OkHttpClient httpClient = HttpClientHolder
                    .newBuilder()
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(6, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            HttpUrl httpUrl = HttpUrl.get("https://app.example/x/v2/version/fawkes/hotfix/upgrade")
                    .newBuilder()
                    .encodedQuery(signedQuery.toString())
                    .build();

            Request request = new Request.Builder().header("Buvid", HotfixConfig.getBuvid())
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(httpUrl)
                    .build();
            response = httpClient.newCall(request).execute();
            // Error codes are -3 for a non-200 status, -2 for an unknown server code, -6 for
            // unusable patch data, -7 for a crashing patch, -5 for unparsable JSON and -4 for any
            // other failure. A server code of -304 becomes a noUpdate PatchInfo instead of an
            // error.
            if (response.code() == 200) {
                JSONObject jsonObject = JSON.parseObject(response.body().string());
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    patchInfo = jsonObject.getObject("data", PatchInfo.class);
                    // A reply without a data object gives a null PatchInfo. The call then throws
                    // NullPointerException, which is caught below and reported as -4.
                    if (!patchInfo.isAvailable()) {
                        throw new APIException(-6);
                    } else if (patchInfo.isCrashing(appContext)) {
                        TinkerLog.w(TAG, "this patch version is crashing more than max count");
                        throw new APIException(-7);
                    }
                } else if (code == -304) {
                    patchInfo = new PatchInfo(true);
                } else {
                    throw new APIException(-2);
                }
            } else {
                throw new APIException(-3);
            }
        } catch (Exception e) {
            ErrorLogger2.log(e);
            // Every exception is logged first. APIExceptions raised inside the try are rethrown
            // unchanged, so their codes are kept.
            if (e instanceof JSONException) {
                throw new APIException(-5, e.getMessage());
            } else if (e instanceof APIException) {
                throw e;
            } else {
                throw new APIException(-4, e.getMessage());
            }
        } finally {
            // This runs on every path, including thrown APIExceptions, so the response is always
            // closed.
            IoUtils.closeQuietly(response);
        }
        return patchInfo;
    }

    private Map<String, String> buildQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobi_app", BiliConfig.getMobiApp());
        params.put("appid", Foundation.obtain().getAppInfo().getAppId());
        params.put("sn", Foundation.obtain().getAppInfo().getFawkesBuildSN2());
        params.put("vn", Foundation.obtain().getAppInfo().getVersionName2());
        params.put("build", String.valueOf(Foundation.obtain().getAppInfo().getVersionCode()));
        params.put("screen", Foundation.obtain().getDeviceInfo().getScreenSize());
        params.put("brand", Foundation.obtain().getDeviceInfo().getBrand());
        params.put("model", Foundation.obtain().getDeviceInfo().getModel());
        params.put("env", EnvManager.getCurrent().getLabel());
        params.put("ov", String.valueOf(Foundation.obtain().getDeviceInfo().getSdkInt()));
        params.put("channel", Foundation.obtain().getAppInfo().getChannel());
        params.put("nt", HotfixConfig.getNetworkType());
        params.put("deviceid", HotfixConfig.getBuvid());
        params.put("arch", HotfixConfig.getArch());
        params.put("appkey", HotfixConfig.getAppKey());
        // Tells the server which patch this install already has, or an empty string when there is
        // none.
        params.put("md5", getCurrentPatchVersion());
        return params;
    }

    private String getCurrentPatchVersion() {
        // The stored new version is preferred over the running one. A patch that is installed but
        // waiting for a restart is therefore reported as the current one.
        String currentPatchVersion = PatchFileStore.getNewPatchVersion(appContext);
        if (currentPatchVersion == null) {
            currentPatchVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
            if (currentPatchVersion == null) {
                currentPatchVersion = "";
            }
        }
        return currentPatchVersion;
    }

    private boolean isHotfixEnabled() {
        // Both Tinker's runtime flag and its shared-preferences switch must be on. A false result
        // is logged as an error on every call.
        boolean isHotfixEnable = Tinker.with(appContext).isTinkerEnabled()
                && ShareTinkerInternals.isTinkerEnableWithSharedPreferences(appContext);
        if (!isHotfixEnable) {
            TinkerLog.e(TAG, "tinker has exception in load or patch process!");
        }
        return isHotfixEnable;
    }

    private boolean isNetworkUnavailable() {
        return !NetworkUtils2.isConnected(NetworkUtils2.getNetwork(appContext));
    }

    /**
     * The numeric code is what checkUpdate reports to PatchReporter. The message stays null for
     * codes created without one.
     */
    public static class APIException extends Exception {
        public int errorCode;

        public APIException(int code, @Nullable String message) {
            super(message);
            this.errorCode = code;
        }

        public APIException(int code) {
            this(code, null);
        }
    }

    /**
     * fastjson fills this from the reply's data object, using the patch_md5 and patch_url keys.
     */
    public static class PatchInfo {
        @JSONField(name = "patch_md5")
        public String patchMd5;
        @JSONField(name = "patch_url")
        public String patchUrl;
        /**
         * Set only by the boolean constructor for a -304 reply, and excluded from serialization.
         */
        @JSONField(serialize = false)
        public boolean noUpdate = false;

        public PatchInfo() {
        }

        public PatchInfo(boolean noUpdate) {
            this.noUpdate = noUpdate;
        }

        @JSONField(serialize = false)
        public boolean isAvailable() {
            // A noUpdate instance counts as available even without a URL or MD5. A normal reply
            // needs both to be non-empty.
            return noUpdate || (!TextUtils.isEmpty(patchUrl) && !TextUtils.isEmpty(patchMd5)) ;
        }

        @JSONField(serialize = false)
        public boolean isCrashing(Context context) {
            SharedPreferences sp = context.getSharedPreferences(
                    ShareConstants.TINKER_SHARE_PREFERENCE_CONFIG,
                    Context.MODE_MULTI_PROCESS);
            // Reads a per-MD5 counter from Tinker's shared preferences and treats the patch as
            // crashing once that count plus one reaches 3. For example, a stored 2 gives 3 and the
            // patch is refused, while a stored 1 gives 2 and the patch is accepted.
            return (sp.getInt(patchMd5, 0) + 1) >= 3;
        }

    }
}
