/*
 * Implements each operation of the game JS bridge: download control and status, app launch, report
 * events, API response caching and device data. registerDownloadListener must come first, because
 * it obtains the GameDownloadManager and creates the GameDownloadCallback; until then the download
 * methods return null. The callback stores each DownloadInfo it receives in downloadInfos, keyed
 * by package name, and actionDownload and cancelDownload act only on packages found there. For an
 * AppCompatActivity, a lifecycle observer forwards page start, resume, pause and stop to the page
 * and drops the download listeners on stop. onPageReady clears all state, after which isAlive
 * reports true and the guarded methods do nothing.
 */
package com.bilibili.biligame.web2;

import android.app.Activity;
import android.arch.lifecycle.DefaultLifecycleObserver;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.player.ApiCacheEntry;
import app.player.ApiCacheManager;
import app.player.CacheInfoObserver;
import app.player.DownloadStatusListener;
import app.player.DownloadStatusListener;
import app.player.DownloadUtils;
import app.player.JsHost;
import app.player.ListUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.ApiConfig;
import com.bilibili.api.ClientIdStore;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.game.service.bean.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

/**
 * 所有的js交互均在此类处理
 */
public class GameJsBridgeBehavior implements JsHost {

    /**
     * Latest DownloadInfo per package name, written only by GameDownloadCallback status events and
     * emptied in onPageReady.
     */
    private HashMap<String, DownloadInfo> downloadInfos = new HashMap<>();
    /**
     * Set by registerDownloadListener and set back to null in onStop, so download calls answer
     * null between a stop and the next registration.
     */
    private GameDownloadManager downloadManager;
    /**
     * The active listener; registering again first unregisters the previous one so the manager
     * does not keep the old one.
     */
    private DownloadStatusListener callback;
    /**
     * Host page; null after onPageReady, which isAlive treats as gone.
     */
    private Activity activity;
    /**
     * Non-null while an observer is attached, which keeps registerDownloadListener from adding a
     * second one.
     */
    private LifecycleObserver lifecycleObserver;
    /**
     * Registration sets this true, so the page gets no start or resume event until a pause has set
     * it false.
     */
    private boolean resumed = false;

    GameJsBridgeBehavior(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds a new listener to this handler and callbackId, so all later download, cache and page
     * lifecycle events reach the page under that one callback id; the reply is always code 0.
     */
    JSONObject registerDownloadListener(@NonNull GameCallHandler handler, String callbackId) {
        JSONObject result = new JSONObject();
        if (downloadManager != null && callback != null) {
            // The same callback object is registered both as status listener and as cache
            // observer, so both registrations are removed together.
            downloadManager.unregisterListener((DownloadStatusListener) callback);
            downloadManager.unregisterCacheCallback((CacheInfoObserver) callback);
        }
        callback = new GameDownloadCallback(callbackId, handler);
        if (downloadManager == null) {
            // Fetched again here because onStop sets it to null; after a stop the page must
            // register again to get updates back.
            downloadManager = GameDownloadManager.getInstance(activity);
        }
        downloadManager.registerListener((DownloadStatusListener) callback);
        downloadManager.registerCacheCallback((CacheInfoObserver) callback);
        result.put("code", 0);
        resumed = true;
        // Only an AppCompatActivity supplies these events; with any other activity the page never
        // receives start, resume, pause or stop.
        if (activity != null && activity instanceof AppCompatActivity && lifecycleObserver == null) {
            lifecycleObserver = new DefaultLifecycleObserver() {

                @Override
                public void onStart(@NonNull LifecycleOwner owner) {
                    BLog.d("GameJsBridgeBehavior", "Lifecycle onStart");
                    // resumed is false only after onPause, so start is sent when the page comes
                    // back from the background, not right after registration.
                    if (!resumed && callback != null) {
                        callback.onPageStart();
                    }
                }

                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    BLog.d("GameJsBridgeBehavior", "Lifecycle onResume");
                    if (!resumed && callback != null) {
                        callback.onPageResume();
                    }
                    resumed = true;
                }

                @Override
                public void onPause(@NonNull LifecycleOwner owner) {
                    BLog.d("GameJsBridgeBehavior", "Lifecycle onPause");
                    if (callback != null) {
                        callback.onPagePause();
                    }
                    // Clearing the flag lets the next onStart and onResume send their events.
                    resumed = false;

                }

                @Override
                public void onStop(@NonNull LifecycleOwner owner) {
                    BLog.d("GameJsBridgeBehavior", "Lifecycle onStop");
                    // Unregisters and drops the manager so a stopped page gets no status updates;
                    // the callback is kept so onPageStop and later start and resume events still
                    // reach the page.
                    if (downloadManager != null && callback != null) {
                        downloadManager.unregisterListener((DownloadStatusListener) callback);
                        downloadManager.unregisterCacheCallback((CacheInfoObserver) callback);
                        downloadManager = null;
                    }
                    if (callback != null) {
                        callback.onPageStop();
                    }
                }

                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    try {
                        BLog.d("GameJsBridgeBehavior", "Lifecycle onDestroy " + activity);
                        // Detaches itself from the owner's lifecycle and clears the field; any
                        // error thrown here is ignored.
                        owner.getLifecycle().removeObserver(this);
                        lifecycleObserver = null;
                    } catch (Throwable ignored) {
                    }

                }
            };
            ((AppCompatActivity) activity).getLifecycle().addObserver(lifecycleObserver);
        }
        return result;
    }

    /**
     * Asks the manager to report status for each package in data.pkgs; statuses do not come in
     * this reply, which only gives 0, -100 for a missing or empty list, or -200 without a
     * callback.
     */
    JSONObject queryDownloadStatus(JSONObject data) {
        if (downloadManager == null) {
            return null;
        }
        JSONArray pkgs = data.getJSONArray("pkgs");
        JSONObject result = new JSONObject();
        if (pkgs == null || pkgs.size() == 0) {
            result.put("code", -100);
            return result;
        }
        if (callback == null) {
            result.put("code", -200);
            return result;
        }
        for (int i = 0, size = pkgs.size(); i < size; i++) {
            String pkg = pkgs.getString(i);
            downloadManager.registerDownloadStatus(pkg);
        }
        result.put("code", 0);
        return result;
    }

    /**
     * Code 0 only means handleCache was called; no cached entries are included in this reply.
     */
    JSONObject getDownloadCache() {
        if (downloadManager == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        if (callback == null) {
            result.put("code", -200);
            return result;
        }
        downloadManager.handleCache();
        result.put("code", 0);
        return result;
    }

    /**
     * Fills the stored DownloadInfo for data.pkg with the page's download parameters and hands it
     * to the manager. Codes: -100 for bad parameters, -200 without a callback, -300 when no status
     * event has yet stored a DownloadInfo for this package, and 0 once handleDownload is called.
     */
    JSONObject actionDownload(JSONObject data) {
        if (downloadManager == null) {
            return null;
        }
        String pkg = data.getString("pkg"); //游戏包名
        String name = data.getString("name"); //游戏名称
        String url = data.getString("url"); //主下载地址
        String url2 = data.getString("url2"); //备用下载地址
        // A missing totalLength reads as 0, which the check below rejects.
        long totalLength = data.getLongValue("totalLength"); //游戏大小
        int fileVersion = data.getIntValue("fileVersion");//文件版本号
        String sign = data.getString("sign"); //签名
        int gameBaseId = data.getIntValue("gameBaseId"); //游戏id
        String btnId = data.getString("btnId"); //点击按钮的id
        String pageId = data.getString("pageId"); //当前页面的id
        int sourceFrom = data.getIntValue("sourceFrom"); //上报逻辑需要字段
        String curHost = data.getString("curHost"); //上报逻辑需要字段 当前页面url的主机名
        Boolean forceDownload = data.getBoolean("forceDownload"); //是否强制下载，默认false
        Boolean isUpdate = data.getBoolean("isUpdate"); //是否更新，默认false
        String expandedName = data.getString("expandedName"); //扩展包名
        String bGameFrom = data.getString("bGameFrom");
        JSONObject result = new JSONObject();
        result.put("pkg", pkg);
        // For example pkg "a", name "A", totalLength 1024, an empty url and a set url2 passes; the
        // same request with totalLength 0 gives -100.
        boolean invalidParam = (TextUtils.isEmpty(pkg) || totalLength == 0 || (TextUtils.isEmpty(url) && TextUtils.isEmpty(url2)) || TextUtils.isEmpty(name));
        if (invalidParam) {
            result.put("code", -100);
            return result;
        }
        if (callback == null) {
            result.put("code", -200);
            return result;
        }
        // The instance held in the map is changed in place, so the fields written below stay on
        // the stored entry.
        DownloadInfo downloadInfo = downloadInfos.get(pkg);
        if (downloadInfo == null) {
            result.put("code", -300);
            return result;
        }
        downloadInfo.pkgName = pkg;
        downloadInfo.name = name;
        downloadInfo.expandedName = expandedName;
        // Main URL first and backup second; an empty one is left out, so after the check above the
        // list has one or two entries.
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        if (!TextUtils.isEmpty(url2)) {
            urls.add(url2);
        }
        downloadInfo.urls = urls;
        downloadInfo.totalLength = totalLength;
        downloadInfo.fileVersion = fileVersion;
        downloadInfo.sign = sign;
        downloadInfo.setRpGameId(gameBaseId);
        downloadInfo.setPageId(pageId);
        downloadInfo.setBtnId(btnId);
        downloadInfo.setSourceFrom(sourceFrom);
        downloadInfo.setCurrentHost(curHost);
        downloadInfo.setBGameFrom(bGameFrom);
        // getBoolean yields null for a missing key, so absent flags default to false.
        if (forceDownload != null) {
            downloadInfo.forceDownload = forceDownload;
        } else {
            downloadInfo.forceDownload = false;
        }
        if (isUpdate != null) {
            downloadInfo.isUpdate = isUpdate;
        } else {
            downloadInfo.isUpdate = false;
        }
        downloadManager.handleDownload(activity, downloadInfo);
        result.put("code", 0);
        return result;
    }

    /**
     * Only pkg is required; the codes follow actionDownload, and the cancel acts on the stored
     * DownloadInfo for that package.
     */
    JSONObject cancelDownload(JSONObject data) {
        if (downloadManager == null) {
            return null;
        }
        String pkg = data.getString("pkg"); //游戏包名
        JSONObject result = new JSONObject();
        result.put("pkg", pkg);
        boolean invalidParam = TextUtils.isEmpty(pkg);
        if (invalidParam) {
            result.put("code", -100);
            return result;
        }
        if (callback == null) {
            result.put("code", -200);
            return result;
        }
        DownloadInfo downloadInfo = downloadInfos.get(pkg);
        if (downloadInfo == null) {
            result.put("code", -300);
            return result;
        }
        downloadManager.handleCancel(downloadInfo);
        result.put("code", 0);
        return result;
    }

    //拉起游戏
    JSONObject openApplication(JSONObject data) {
        // Needs neither the manager nor a stored DownloadInfo: it builds a new one from the
        // request and replies 0 if DownloadUtils.openGame succeeds or -400 if not, but returns
        // null once the page is gone.
        if (isAlive()) {
            return null;
        }
        String pkg = data.getString("pkg"); //游戏包名
        int gameBaseId = data.getIntValue("gameBaseId"); //游戏id
        String btnId = data.getString("btnId"); //点击按钮的id
        String pageId = data.getString("pageId"); //当前页面的id
        int sourceFrom = data.getIntValue("sourceFrom"); //上报逻辑需要字段
        String curHost = data.getString("curHost"); //上报逻辑需要字段 当前页面url的主机名
        JSONObject result = new JSONObject();
        result.put("pkg", pkg);
        boolean invalidParam = TextUtils.isEmpty(pkg);
        if (invalidParam) {
            result.put("code", -100);
            return result;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.pkgName = pkg;
        downloadInfo.gameId = gameBaseId;
        downloadInfo.pageId = pageId;
        downloadInfo.btnId = btnId;
        downloadInfo.sourceFrom = sourceFrom;
        downloadInfo.curHost = curHost;
        boolean success = DownloadUtils.openGame(activity, downloadInfo);
        if (success) {
            result.put("code", 0);
        } else {
            result.put("code", -400);
        }
        return result;
    }

    /**
     * Sends one click event through the activity's ReportHelper; nothing happens when the page is
     * gone or the activity is not a ReportProvider.
     */
    void clickReport(JSONObject data) {
        if (isAlive()) {
            return;
        }
        if (!(activity instanceof ReportProvider)) {
            return;
        }
        String gaData = data.getString("gadata");
        String page = data.getString("page");
        String pageFrom = data.getString("pageFrom");
        String module = data.getString("module");
        String value = data.getString("value");
        String sourceFrom = data.getString("sourceFrom");
        String curHost = data.getString("curHost");
        // A non-empty tabPvUrl is used over url; the same rule picks preTabPvUrl over referUrl
        // below.
        String pvUrl = TextUtils.isEmpty(data.getString("tabPvUrl")) ? data.getString("url") : data.getString("tabPvUrl");
        String spmId = data.getString("spmId");
        String pageType = data.getString("pageType");
        String prePvUrl = TextUtils.isEmpty(data.getString("preTabPvUrl")) ? data.getString("referUrl") : data.getString("preTabPvUrl");
        String spmIdFrom = data.getString("spmIdFrom");
        String extra = data.getString("extra");
        String browser = data.getString("browser");
        String bGameFrom = data.getString("bGameFrom");
        ReportHelper reportHelper = ((ReportProvider) activity).getReportHelper();
        if (reportHelper != null) {
            reportHelper.setGaData(gaData)
                    .setPageCode(page)
                    .setModule(module)
                    .setValue(value)
                    .setAppId(sourceFrom)
                    .setUrl(pvUrl)
                    .setFromPage(pageFrom)
                    .setMid(spmId)
                    .setActionType(pageType)
                    .setFromUrl(prePvUrl)
                    .setFromMid(spmIdFrom)
                    .setExtra(extra)
                    .setSourceType(browser)
                    .setBGameFrom(bGameFrom)
                    .reportClick();
        }
    }

    /**
     * Closes the previous page view and opens a new one on the same helper: first it reports a
     * view lasting from the helper's start time until now, then it resets the start time and
     * reports a view for the new page with duration 0.
     */
    void viewReport(JSONObject data) {
        if (isAlive()) {
            return;
        }
        if (!(activity instanceof ReportProvider)) {
            return;
        }
        String sourceFrom = data.getString("sourceFrom");
        String curHost = data.getString("curHost");
        String pvUrl = TextUtils.isEmpty(data.getString("tabPvUrl")) ? data.getString("url") : data.getString("tabPvUrl");
        String spmId = data.getString("spmId");
        String pageType = data.getString("pageType");
        String prePvUrl = TextUtils.isEmpty(data.getString("preTabPvUrl")) ? data.getString("referUrl") : data.getString("preTabPvUrl");
        String spmIdFrom = data.getString("spmIdFrom");
        String extra = data.getString("extra");
        String browser = data.getString("browser");
        String startTime = data.getString("startTime");
        String module = data.getString("module");
        String pageFrom = data.getString("pageFrom");
        String bGameFrom = data.getString("bGameFrom");
        ReportHelper reportHelper = ((ReportProvider) activity).getReportHelper();
        if (reportHelper != null) {
            long currentTime = System.currentTimeMillis();
            // Clamped at 0, so a start time in the future gives 0; for example a start of 1000 and
            // a current time of 4500 gives 3500 ms.
            long time = currentTime - reportHelper.getStartTime() > 0 ? currentTime - reportHelper.getStartTime() : 0;
            reportHelper.setDuration(Long.parseLong(String.valueOf(time))).reportView();
            //重置时间
            reportHelper.setStartTime(TextUtils.isEmpty(startTime) ? currentTime : Long.parseLong(startTime));
            // The page's startTime, or the current time when it is absent, has just become the
            // start for the next view's duration.
            reportHelper.setAppId(sourceFrom).setUrl(pvUrl).setMid(spmId).setActionType(pageType).setFromPage(pageFrom).setModule(module)
                    .setFromUrl(prePvUrl).setFromMid(spmIdFrom).setDuration(0L).setExtra(extra).setSourceType(browser).setBGameFrom(bGameFrom)
                    .reportView();
        }
    }

    /**
     * Adds the page's exposure array to the helper and flushes it at once; a missing array or a
     * non-ReportProvider activity sends nothing.
     */
    void exposeReport(JSONObject data) {
        if (isAlive()) {
            return;
        }
        JSONArray array = data.getJSONArray("array");
        if (!(activity instanceof ReportProvider)) {
            return;
        }
        if (array == null) {
            return;
        }
        ReportHelper reportHelper = ((ReportProvider) activity).getReportHelper();
        if (reportHelper != null) {
            BLog.d("GameJsBridgeBehavior", "expose: " + array.toString());
            reportHelper.addExposures(array).flushExposures();
        }
    }

    /**
     * Only raises the static GameConfigHelper.enabledFlag; nothing is returned to the page.
     */
    void strategyRefresh() {
        //策略更新
        GameConfigHelper.enabledFlag = true;
    }

    /**
     * Parses the JSON text held in JavaScriptParams.updateGameList into an array under "list".
     */
    JSONObject getUpdateGameList() {
        JSONObject result = new JSONObject();
        result.put("list", JSONArray.parseArray(JavaScriptParams.updateGameList));
        return result;
    }

    /**
     * Picks one id from params by type: mid for 5, strategy_id for 2 and game_base_id for any
     * other type, with null content when params is missing. For example, type 2 with params
     * {strategy_id: "s1"} passes (2, "s1") to addNotifyMessage.
     */
    void notifyData(JSONObject data) {
        int type = data.getIntValue("type");
        JSONObject params = data.getJSONObject("params");
        String content = null;
        if (params != null) {
            switch (type) {
                case 5:
                    content = params.getString("mid");
                    break;
                case 2:
                    content = params.getString("strategy_id");
                    break;
                //其他类型为game_base_id
                default:
                    content = params.getString("game_base_id");
                    break;
            }
        }
        JavaScriptParams.addNotifyMessage(type, content);
    }

    /**
     * Returns the stored response for path and params, parsed, as the reply; a miss or an empty
     * entry gives an empty object, so a miss still gets a reply.
     */
    JSONObject getApiCache(JSONObject data) {
        String path = data.getString("path");
        JSONObject params = data.getJSONObject("params");
        ApiCacheManager.getInstance().init(activity);
        ApiCacheEntry entry = ApiCacheManager.getInstance().get(path, params);
        JSONObject result = new JSONObject();
        if (entry != null) {
            String content = entry.getData();
            if (!TextUtils.isEmpty(content)) {
                result = JSON.parseObject(content);
            }
        }
        return result;
    }

    /**
     * Stores data.response as JSON text under path and params; replies 0 on success and -400 when
     * response is missing or the put fails.
     */
    JSONObject coverCache(JSONObject data) {
        String path = data.getString("path");
        JSONObject params = data.getJSONObject("params");
        JSONObject response = data.getJSONObject("response");
        JSONObject result = new JSONObject();
        if (response != null) {
            ApiCacheManager.getInstance().init(activity);
            boolean succeed = ApiCacheManager.getInstance().put(path, params, response.toJSONString());
            if (succeed) {
                result.put("code", 0);
            } else {
                result.put("code", -400);
            }
        } else {
            result.put("code", -400);
        }
        return result;
    }

    /**
     * build is sent as a string, and buvid comes from ClientIdStore.
     */
    JSONObject getDeviceInfo() {
        JSONObject result = new JSONObject();
        result.put("build", String.valueOf(ApiConfig.getBuildNumber()));
        result.put("buvid", ClientIdStore.getClientId());
        return result;
    }

    /**
     * A new random UUID on each call; nothing is kept.
     */
    JSONObject getUuid() {
        JSONObject result = new JSONObject();
        result.put("uuid", UUID.randomUUID().toString());
        return result;
    }

    void toInteceptPage() {
        GameSwitchManager.releaseContext((Context) activity);
    }

    void createShortCut() {
        GameHelper.INSTANCE.createShortcut(activity, false);
    }

    /**
     * Maps DownloadInfo status codes to the names sent to the page, for example 4 to progressing
     * and 7 to finished; any code outside 1 to 11 becomes unKnow.
     */
    private String statusToString(int status) {
        String statusString;
        switch (status) {
            case 11:
                statusString = "checking";
                break;
            case 1:
                statusString = "prepare";
                break;
            case 2:
                statusString = "waiting";
                break;
            case 3:
                statusString = "start";
                break;
            case 4:
                statusString = "progressing";
                break;
            case 5:
                statusString = "pausing";
                break;
            case 6:
                statusString = "paused";
                break;
            case 7:
                statusString = "finished";
                break;
            case 8:
                statusString = "installing";
                break;
            case 9:
                statusString = "installed";
                break;
            case 10:
                statusString = "error";
                break;
            default:
                statusString = "unKnow";
                break;
        }
        return statusString;
    }

    /**
     * After this, isAlive is true, handleMethod ignores calls, and the download methods return
     * null.
     */
    @Override
    public void onPageReady() {
        //各种清空
        downloadInfos.clear();
        downloadManager = null;
        callback = null;
        activity = null;
        lifecycleObserver = null;
    }

    /**
     * True means the page is gone: no activity, or one that is finishing.
     */
    @Override
    public boolean isAlive() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Registered with the manager both as DownloadStatusListener and as CacheInfoObserver, it
     * turns manager and lifecycle callbacks into JSON events sent under the callbackId given at
     * registration. It holds the handler weakly, so events stop once the handler is collected.
     */
    private class GameDownloadCallback implements CacheInfoObserver {
        WeakReference<GameCallHandler> handler;
        private String callbackId;

        GameDownloadCallback(String callbackId, GameCallHandler handler) {
            this.callbackId = callbackId;
            this.handler = new WeakReference<>(handler);
        }

        /**
         * Drops the event when the handler is gone; sendResult drops it as well when callbackId is
         * empty.
         */
        private void dispatch(JSONObject data) {
            GameCallHandler gameCallHandler = handler.get();
            if (gameCallHandler != null) {
                gameCallHandler.sendResult(callbackId, data);
            }
        }

        /**
         * The four page events carry only their type: start, resume, pause or stop.
         */
        @Override
        public void onPageStart() {
            JSONObject data = new JSONObject();
            data.put("type", "start");
            dispatch(data);
        }

        @Override
        public void onPageResume() {
            JSONObject data = new JSONObject();
            data.put("type", "resume");
            dispatch(data);
        }

        @Override
        public void onPagePause() {
            JSONObject data = new JSONObject();
            data.put("type", "pause");
            dispatch(data);
        }

        @Override
        public void onPageStop() {
            JSONObject data = new JSONObject();
            data.put("type", "stop");
            dispatch(data);
        }

        /**
         * Each status event first records the info under its package name, the entry that
         * actionDownload and cancelDownload look up; this one is sent as type init.
         */
        @Override
        public void onDownloadRemoved(DownloadInfo downloadInfo) {
            downloadInfos.put(downloadInfo.pkgName, downloadInfo);
            JSONObject data = new JSONObject();
            data.put("type", "init");
            data.put("pkg", downloadInfo.pkgName);
            data.put("progress", downloadInfo.percent);
            data.put("speed", downloadInfo.speed);
            data.put("status", statusToString(downloadInfo.status));
            data.put("fileVersion", downloadInfo.fileVersion);
            data.put("isInstalled", downloadInfo.isInstalled);
            data.put("installedVersion", downloadInfo.installedVersion);
            dispatch(data);
        }

        @Override
        public void onDownloadPaused(DownloadInfo downloadInfo) {
            downloadInfos.put(downloadInfo.pkgName, downloadInfo);
            JSONObject data = new JSONObject();
            data.put("type", "statusChange");
            data.put("pkg", downloadInfo.pkgName);
            data.put("progress", downloadInfo.percent);
            data.put("speed", downloadInfo.speed);
            data.put("status", statusToString(downloadInfo.status));
            data.put("fileVersion", downloadInfo.fileVersion);
            data.put("isInstalled", downloadInfo.isInstalled);
            data.put("installedVersion", downloadInfo.installedVersion);
            dispatch(data);
        }

        /**
         * Sent as type progress; freeDataType comes from the first block info, or is 0 when there
         * are no blocks or the first one is null.
         */
        @Override
        public void onDownloadStopped(DownloadInfo downloadInfo) {
            downloadInfos.put(downloadInfo.pkgName, downloadInfo);
            JSONObject data = new JSONObject();
            data.put("type", "progress");
            data.put("pkg", downloadInfo.pkgName);
            data.put("progress", downloadInfo.percent);
            data.put("speed", downloadInfo.speed);
            data.put("status", statusToString(downloadInfo.status));
            if (ListUtils.isListEmpty(downloadInfo.blockInfos) || downloadInfo.blockInfos.get(0) == null) {
                data.put("freeDataType", 0);
            } else {
                data.put("freeDataType", downloadInfo.blockInfos.get(0).freeDataType);
            }
            data.put("isInstalled", downloadInfo.isInstalled);
            dispatch(data);
        }

        /**
         * Sent as type error, without version or install fields.
         */
        @Override
        public void onDownloadFailed(DownloadInfo downloadInfo) {
            downloadInfos.put(downloadInfo.pkgName, downloadInfo);
            JSONObject data = new JSONObject();
            data.put("type", "error");
            data.put("pkg", downloadInfo.pkgName);
            data.put("progress", downloadInfo.percent);
            data.put("speed", downloadInfo.speed);
            data.put("status", statusToString(downloadInfo.status));
            dispatch(data);
        }

        /**
         * The parameter shadows the outer downloadInfos field, so these infos are not stored for
         * actionDownload; one entry per non-null info goes into statusList, and a null list sends
         * an empty statusList.
         */
        @Override
        public void onCacheInit(ArrayList<DownloadInfo> downloadInfos) {
            JSONArray resultArray = new JSONArray();
            resultArray.clear();
            JSONObject data = new JSONObject();
            data.put("type", "cache");
            if (downloadInfos != null) {
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (downloadInfo != null) {
                        JSONObject object = new JSONObject();
                        object.put("pkg", downloadInfo.pkgName);
                        object.put("progress", downloadInfo.percent);
                        object.put("speed", downloadInfo.speed);
                        object.put("status", statusToString(downloadInfo.status));
                        object.put("fileVersion", downloadInfo.fileVersion);
                        object.put("isInstalled", downloadInfo.isInstalled);
                        object.put("installedVersion", downloadInfo.installedVersion);
                        resultArray.add(object);
                    }
                }
            }
            data.put("statusList", resultArray);
            dispatch(data);
        }
    }

}
