/*
 * Bridges a web page's JavaScript to game download, app launch, analytics reporting, API response
 * caching and device info. Every bridge method returns null, so calls that answer do so through
 * sendCallback with a JSON result keyed by the caller's callbackId. registerDownloadListener must
 * run first: it creates the shared download manager and an observer that turns download and page
 * lifecycle events into JSON messages, and it records each reported DownloadInfo in
 * downloadInfoMap by package name. The download actions read that shared state and answer with
 * codes: 0 on success, -100 for missing or invalid arguments, -200 when no observer exists, and
 * -300 when the package has not been reported yet. The report methods feed a ReportHelper taken
 * from the hosting activity in attachProxy. onStop detaches the observer and drops the manager, so
 * download actions stay silent until the page registers again.
 */
package com.bilibili.biligame.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ApiCacheEntry;
import app.player.ApiCacheManager;
import app.player.DownloadUtils;
import app.player.CacheInfoObserver;
import app.player.ErrorLogger2;
import app.player.AppDebug;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.api.ClientIdStore;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameHelper;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.ui.webview2.WebProxy;
import com.bilibili.lib.ui.webview2.WebLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

/**
 * Extends the web lifecycle base so the lifecycle overrides at the end can forward page start,
 * resume, pause and stop to the download observer; proxy, invokeNative and reportError are used
 * here without being declared in this class.
 */
public class BiliGameJsBridge extends WebLifecycle.WebLifecycleBase {
    /**
     * Observer created by registerDownloadListener and null until then; the download actions check
     * it before answering -200. onStop detaches it from the manager but keeps the reference, so
     * later lifecycle calls still send messages through it.
     */
    private CacheInfoObserver downloadListener;
    /**
     * Latest DownloadInfo per package name, written only by the observer's removed, paused,
     * stopped and failed callbacks. actionDownload and cancelDownload look packages up here and
     * answer -300 for any package not yet reported; nothing here clears the map, so entries
     * survive onStop.
     */
    private HashMap<String, DownloadInfo> downloadInfoMap = new HashMap<>();
    /**
     * Set lazily in registerDownloadListener from the page activity and nulled in onStop; while it
     * is null, getDownloadStatus, getDownloadCache, actionDownload and cancelDownload return
     * without sending any callback.
     */
    private GameDownloadManager downloadManager;
    /**
     * Taken from GameCenterWebActivity in attachProxy and left null for other hosts, in which case
     * viewReport, clickReport and exposeReport read their arguments but report nothing.
     */
    private ReportHelper reportHelper;

    /**
     * 注册监听
     * @param args   JsonObject
     *               {
     *                 "callbackId" : String
     *               }
     */
    @JavascriptInterface
    public JSONObject registerDownloadListener(JSONObject args) {
        BLog.d("JavaScriptMethodBiliGame", "registerDownloadListene " + args.toJSONString());
        final WebProxy.WebProxyContext proxyContext;
        // Without a proxy context the call does nothing: no observer is created and no callback is
        // sent.
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                final String callbackId = args.getString("callbackId");
                final JSONObject result = new JSONObject();
                // One array shared by every cache message this observer sends; onCacheInit clears
                // and refills it, so each message's statusList holds only the entries from the
                // most recent cache report.
                final JSONArray statusList = new JSONArray();
                // Replaces any earlier observer by detaching it from both the listener and
                // cache-callback registrations before the new one is built, so repeated
                // registration does not deliver each event twice; if onStop already dropped the
                // manager, the old observer was detached there.
                if (downloadManager != null && downloadListener != null) {
                    downloadManager.unregisterListener(downloadListener);
                    downloadManager.unregisterCacheCallback(downloadListener);
                }
                // Each callback turns one event into a JSON message with a type field and sends it
                // under the callbackId captured from this registration call.
                downloadListener = new CacheInfoObserver() {
                    @Override
                    public void onPageStart() {
                        JSONObject status = new JSONObject();
                        status.put("type", "start");
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onPageResume() {
                        JSONObject status = new JSONObject();
                        status.put("type", "resume");
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onPagePause() {
                        JSONObject status = new JSONObject();
                        status.put("type", "pause");
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onPageStop() {
                        JSONObject status = new JSONObject();
                        status.put("type", "stop");
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onDownloadRemoved(DownloadInfo info) {
                        // Records the package before sending, so a later actionDownload or
                        // cancelDownload for it finds an entry; this event reaches the page with
                        // type init and carries the version and installation fields.
                        downloadInfoMap.put(info.pkgName, info);
                        JSONObject status = new JSONObject();
                        status.put("type", "init");
                        status.put("pkg", info.pkgName);
                        status.put("progress", info.percent);
                        status.put("speed", info.speed);
                        status.put("status", statusName(info.status));
                        status.put("fileVersion", info.fileVersion);
                        status.put("isInstalled", info.isInstalled);
                        status.put("installedVersion", info.installedVersion);
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onDownloadPaused(DownloadInfo info) {
                        // Recorded in the map the same way, then sent with type statusChange and
                        // the same fields as the init message.
                        downloadInfoMap.put(info.pkgName, info);
                        JSONObject status = new JSONObject();
                        status.put("type", "statusChange");
                        status.put("pkg", info.pkgName);
                        status.put("progress", info.percent);
                        status.put("speed", info.speed);
                        status.put("status", statusName(info.status));
                        status.put("fileVersion", info.fileVersion);
                        status.put("isInstalled", info.isInstalled);
                        status.put("installedVersion", info.installedVersion);
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onDownloadStopped(DownloadInfo info) {
                        // Sent with type progress; unlike the other events it adds freeDataType
                        // and leaves out fileVersion and installedVersion.
                        downloadInfoMap.put(info.pkgName, info);
                        JSONObject status = new JSONObject();
                        status.put("type", "progress");
                        status.put("pkg", info.pkgName);
                        status.put("progress", info.percent);
                        status.put("speed", info.speed);
                        status.put("status", statusName(info.status));
                        // freeDataType comes from the first block entry when blockInfos and that
                        // entry exist; otherwise 0 is sent, so the page always receives the field.
                        if (info.blockInfos != null && info.blockInfos.get(0) != null) {
                            status.put("freeDataType", info.blockInfos.get(0).freeDataType);
                        }
                        else {
                            status.put("freeDataType", 0);
                        }
                        status.put("isInstalled", info.isInstalled);
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onDownloadFailed(DownloadInfo info) {
                        // Sent with type error and only package, progress, speed and status name;
                        // the entry is still stored, so the package stays usable for
                        // actionDownload.
                        downloadInfoMap.put(info.pkgName, info);
                        JSONObject status = new JSONObject();
                        status.put("type", "error");
                        status.put("pkg", info.pkgName);
                        status.put("progress", info.percent);
                        status.put("speed", info.speed);
                        status.put("status", statusName(info.status));
                        sendCallback(callbackId, status);
                    }

                    @Override
                    public void onCacheInit(ArrayList<DownloadInfo> downloadInfos) {
                        // Builds one cache message listing every non-null entry; null entries are
                        // skipped, and a null list still sends a message with an empty statusList.
                        statusList.clear();
                        JSONObject status = new JSONObject();
                        status.put("type", "cache");
                        if (downloadInfos != null) {
                            for (DownloadInfo info : downloadInfos) {
                                if (info != null) {
                                    JSONObject object = new JSONObject();
                                    object.put("pkg", info.pkgName);
                                    object.put("progress", info.percent);
                                    object.put("speed", info.speed);
                                    object.put("status", statusName(info.status));
                                    object.put("fileVersion", info.fileVersion);
                                    object.put("isInstalled", info.isInstalled);
                                    object.put("installedVersion", info.installedVersion);
                                    statusList.add(object);
                                }
                            }
                        }
                        status.put("statusList", statusList);
                        sendCallback(callbackId, status);
                    }
                };
                // The manager is fetched only when none is held, so a later registration reuses it
                // unless onStop cleared it in between.
                if (downloadManager == null) {
                    downloadManager = GameDownloadManager.getInstance(proxyContext.getActivity());
                }
                // The observer is attached for both regular events and cache reports. The
                // acknowledgement with code 0 then goes under the same callbackId the events use,
                // so the page tells it apart by its code field instead of a type field.
                downloadManager.registerListener(downloadListener);
                downloadManager.registerCacheCallback(downloadListener);
                result.put("code", 0);
                sendCallback(callbackId, result);
            } catch (Exception e) {
                ErrorLogger2.log(e);
                // Any failure, such as unreadable arguments, is logged and passed to reportError
                // with the raw arguments; no callback is sent in that case.
                reportError("Invalid args: #registerDownloadListener(" + args + ")");
            }
        }
        // Replies travel only through sendCallback; the value returned to JavaScript is null.
        return null;
    }

    /**
     * 获取下载状态
     * @param jsObj JsonObject
     *               {
     *                 "callbackId" : String,
     *                 "pkgs" : JsonArray [
     *                   String
     *                 ]
     *               }
     */
    @JavascriptInterface
    public JSONObject getDownloadStatus(JSONObject jsObj) {
        BLog.d("JavaScriptMethodBiliGame", "getDownloadStatus " + jsObj.toJSONString());
        final WebProxy.WebProxyContext proxyContext;
        // Needs both a context and a manager, so before registerDownloadListener or after onStop
        // this returns silently with no callback.
        if (((proxyContext = proxy.createContext()) != null) && (downloadManager != null)) {
            try {
                final String callbackId = jsObj.getString("callbackId");
                final JSONArray values = jsObj.getJSONArray("pkgs");
                final JSONObject result = new JSONObject();
                // A missing or empty pkgs array falls through to -100 below; a non-empty one
                // returns early after sending either -200 or 0.
                if (values != null) {
                    int size;
                    if ((size = values.size()) != 0) {
                        if (downloadListener == null) {
                            result.put("code", -200);
                            sendCallback(callbackId, result);
                        }
                        else {
                            for (int i = 0; i < size; ++i) {
                                // Example: pkgs ["a","b"] with an observer registered calls
                                // registerDownloadStatus for a, then b, then sends code 0, which
                                // only acknowledges that the requests were handed over.
                                downloadManager.registerDownloadStatus(values.getString(i));
                            }
                            result.put("code", 0);
                            sendCallback(callbackId, result);
                        }
                        return null;
                    }
                }
                // Reached only for a missing or empty pkgs array.
                result.put("code", -100);
                sendCallback(callbackId, result);
            } catch (Exception e) {
                ErrorLogger2.log(e);
                reportError("Invalid args: #getDownloadStatus(" + jsObj + ")");
            }
        }
        return null;
    }

    /**
     * 获取下载游戏缓存
     * @param jsObj JsonObject
     *               {
     *                 "callbackId": String
     *               }
     */
    @JavascriptInterface
    public JSONObject getDownloadCache(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        // Same precondition as getDownloadStatus: no manager means no reply at all.
        if (((proxyContext = proxy.createContext()) != null) && (downloadManager != null)) {
            try {
                final String callbackId = jsObj.getString("callbackId");
                final JSONObject result = new JSONObject();
                if (downloadListener == null) {
                    result.put("code", -200);
                    sendCallback(callbackId, result);
                }
                else {
                    // Calls handleCache and answers 0 at once; the code does not wait for or carry
                    // any cache content.
                    downloadManager.handleCache();
                    result.put("code", 0);
                    sendCallback(callbackId, result);
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
                reportError("Invalid args: #getDownloadCache(" + jsObj + ")");
            }
        }
        return null;
    }

    /**
     * 执行下载动作
     * @param jsObj JsonObject
     *              {
     *               "callbackId" : String,
     *               "pkg" : String,
     *               "name": String,
     *               "expandedName": String
     *               "url" : String,
     *               "url2": String,
     *               "totalLength" : long,
     *               "fileVersion": int,
     *               "sign": String,
     *               "gameBaseId": int,
     *               "btnId": String,
     *               "pageId": String,
     *               "sourceFrom": int,
     *               "curHost": String,
     *               "forceDownload": boolean
     *               }
     */
    @JavascriptInterface
    public JSONObject actionDownload(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null) && (downloadManager != null)) {
            try {
                final String callbackId = jsObj.getString("callbackId");
                final String pkg = jsObj.getString("pkg");
                final String name = jsObj.getString("name");
                final String url = jsObj.getString("url");
                final String url2 = jsObj.getString("url2");
                final long totalLength = jsObj.getLongValue("totalLength");
                final int fileVersion = jsObj.getIntValue("fileVersion");
                final String sign = jsObj.getString("sign");
                final int gameBaseId = jsObj.getIntValue("gameBaseId");
                final String btnId = jsObj.getString("btnId");
                final String pageId = jsObj.getString("pageId");
                final int sourceFrom = jsObj.getIntValue("sourceFrom");
                final String curHost = jsObj.getString("curHost");
                final Boolean forceDownload = jsObj.getBoolean("forceDownload");
                final Boolean isUpdate = jsObj.getBoolean("isUpdate");
                final String expandedName = jsObj.getString("expandedName");
                final String bGameFrom = jsObj.getString("bGameFrom");
                final JSONObject result = new JSONObject();
                result.put("pkg", pkg);
                // Rejects with -100 when pkg or name is empty, totalLength is 0 (also what
                // getLongValue yields for a missing field), or both urls are empty. Example: an
                // empty url with url2 set passes, and the urls list below then holds only url2.
                if (TextUtils.isEmpty(pkg) || (totalLength == 0) ||
                        (TextUtils.isEmpty(url) && TextUtils.isEmpty(url2)) ||
                        TextUtils.isEmpty(name)) {
                    result.put("code", -100);
                    sendCallback(callbackId, result);
                }
                else {
                    // -200 comes before the map lookup, so a page that never registered gets -200
                    // even for a valid package.
                    if (downloadListener == null) {
                        result.put("code", -200);
                        sendCallback(callbackId, result);
                    }
                    else {
                        final DownloadInfo info;
                        // -300 means the observer has never reported this package, so the page
                        // must receive an event for pkg before it can download it.
                        if ((info = downloadInfoMap.get(pkg)) == null) {
                            result.put("code", -300);
                            sendCallback(callbackId, result);
                        }
                        else {
                            // The stored DownloadInfo is changed in place, so these values stay on
                            // the entry in downloadInfoMap until an observer callback replaces it.
                            info.pkgName = pkg;
                            info.name = name;
                            info.expandedName = expandedName;
                            // The primary url goes first, then url2; empty ones are skipped, so
                            // the list has one or two entries after the check above.
                            final ArrayList<String> list = new ArrayList<String>();
                            if (!TextUtils.isEmpty(url)) {
                                list.add(url);
                            }
                            if (!TextUtils.isEmpty(url2)) {
                                list.add(url2);
                            }
                            info.urls = list;
                            info.totalLength = totalLength;
                            info.fileVersion = fileVersion;
                            info.sign = sign;
                            info.setRpGameId(gameBaseId);
                            info.setPageId(pageId);
                            info.setBtnId(btnId);
                            info.setSourceFrom(sourceFrom);
                            info.setCurrentHost(curHost);
                            info.setBGameFrom(bGameFrom);
                            // getBoolean yields null for a missing key, and both flags then
                            // default to false instead of keeping a value left on the entry by an
                            // earlier call.
                            if (forceDownload != null) {
                                info.forceDownload = forceDownload;
                            }
                            else {
                                info.forceDownload = false;
                            }
                            if (isUpdate != null) {
                                info.isUpdate = isUpdate;
                            } else {
                                info.isUpdate = false;
                            }
                            // The download is handed to the manager with the page activity, and
                            // code 0 acknowledges the hand-off.
                            downloadManager.handleDownload(proxyContext.getActivity(), info);
                            result.put("code", 0);
                            sendCallback(callbackId, result);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
                reportError("Invalid args: #actionDownload(" + jsObj + ")");
            }
        }
        return null;
    }

    /**
     * 执行取消下载
     * @param jsObj JsonObject
     *              {
     *               "callbackId" : String,
     *               "pkg" : String
     *              }
     */
    @JavascriptInterface
    public JSONObject cancelDownload(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        // Same manager precondition as the other download actions; only pkg is read from the
        // arguments.
        if (((proxyContext = proxy.createContext()) != null) && (downloadManager != null)) {
            try {
                final String callbackId = jsObj.getString("callbackId");
                final String pkg = jsObj.getString("pkg");
                final JSONObject result = new JSONObject();
                result.put("pkg", pkg);
                if (TextUtils.isEmpty(pkg)) {
                    result.put("code", -100);
                    sendCallback(callbackId, result);
                }
                else {
                    if (downloadListener == null) {
                        result.put("code", -200);
                        sendCallback(callbackId, result);
                    }
                    else {
                        final DownloadInfo info;
                        // Cancelling a package the observer never reported answers -300 and never
                        // reaches the manager.
                        if ((info = downloadInfoMap.get(pkg)) == null) {
                            result.put("code", -300);
                            sendCallback(callbackId, result);
                        }
                        else {
                            downloadManager.handleCancel(info);
                            result.put("code", 0);
                            sendCallback(callbackId, result);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
                reportError("Invalid args: #cancelDownload(" + jsObj + ")");
            }
        }
        return null;
    }

    /**
     * 执行打开游戏动作
     * @param jsObj JsonObject
     *              {
     *               "callbackId" : String,
     *               "pkg" : String,
     *              }
     */
    @JavascriptInterface
    public JSONObject openApplication(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        // Unlike the download actions, this needs neither the manager, the observer nor a map
        // entry; it builds a fresh DownloadInfo from the arguments.
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                final String callbackId = jsObj.getString("callbackId");
                final String pkg = jsObj.getString("pkg");
                // Missing gameBaseId or sourceFrom become 0 through getIntValue.
                final int gameBaseId = jsObj.getIntValue("gameBaseId");
                final String btnId = jsObj.getString("btnId");
                final String pageId = jsObj.getString("pageId");
                final int sourceFrom = jsObj.getIntValue("sourceFrom");
                final String curHost = jsObj.getString("curHost");
                final JSONObject result = new JSONObject();
                result.put("pkg", pkg);
                if (TextUtils.isEmpty(pkg)) {
                    result.put("code", -100);
                    sendCallback(callbackId, result);
                }
                else {
                    final DownloadInfo download = new DownloadInfo();
                    download.pkgName =pkg;
                    download.gameId = gameBaseId;
                    download.pageId = pageId;
                    download.btnId = btnId;
                    download.sourceFrom = sourceFrom;
                    download.curHost = curHost;
                    // -400 reports that openGame returned false; 0 is sent when it returned true.
                    if (DownloadUtils.openGame(proxyContext.getActivity(), download)) {
                        result.put("code", 0);
                    }
                    else {
                        result.put("code", -400);
                    }
                    sendCallback(callbackId, result);
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
                reportError("Invalid args: #openApplication(" + jsObj + ")");
            }
        }
        return null;
    }

    /**
     * viewReport
     * @param jsObj JsonObject
     *              {
     *               "sourceFrom": String,
     *               "curHost": String,
     *               "pageType": String,
     *               "url": String,
     *               "spmId": String,
     *               "referUrl": String,
     *               "spmIdFrom": String
     *               "duration": String
     *               "extra": String
     *               "browser": String
     *               "startTime": String
     *               "module": String
     *               "pageFrom": String
     *               "bGameFrom": String
     *              }
     */
    @JavascriptInterface
    public JSONObject viewReport(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                final String sourceFrom = jsObj.getString("sourceFrom");
                final String curHost = jsObj.getString("curHost");
                // tabPvUrl wins when non-empty, otherwise url is used; preTabPvUrl falls back to
                // referUrl the same way, and clickReport repeats both rules.
                final String tabPvUrl = TextUtils.isEmpty(jsObj.getString("tabPvUrl")) ? jsObj.getString("url") : jsObj.getString("tabPvUrl");
                final String spmId = jsObj.getString("spmId");
                final String pageType = jsObj.getString("pageType");
                final String preTabPvUrl = TextUtils.isEmpty(jsObj.getString("preTabPvUrl")) ? jsObj.getString("referUrl") : jsObj.getString("preTabPvUrl");
                final String spmIdFrom = jsObj.getString("spmIdFrom");
                final String duration = jsObj.getString("duration");
                final String extra = jsObj.getString("extra");
                final String browser = jsObj.getString("browser");
                final String startTime = jsObj.getString("startTime");
                final String module = jsObj.getString("module");
                final String pageFrom = jsObj.getString("pageFrom");
                final String bGameFrom = jsObj.getString("bGameFrom");
                // Nothing is reported when the hosting activity supplied no ReportHelper.
                if (reportHelper != null) {
                    final long now = System.currentTimeMillis();
                    final String realDuration;
                    // Time since the previous view start, clamped to 0 when the clock reads the
                    // same or earlier. Example: start 1000 and now 4500 give 3500; start 5000 and
                    // now 4500 give 0.
                    if (now - reportHelper.getStartTime() <= 0) {
                        realDuration = "0";
                    } else {
                        realDuration = String.valueOf(now - reportHelper.getStartTime());
                    }
                    BLog.d("JavaScriptMethodBiliGame", "view: " + jsObj.toString() + "duration" + realDuration);
                    // The first reportView closes the previous view with its measured duration,
                    // before any field from this call is set on the helper.
                    reportHelper.setDuration(Long.valueOf(Long.parseLong(realDuration))).reportView();
                    // The new view starts at the page-supplied startTime when given, else now. A
                    // startTime that is not a number throws here after the previous view was
                    // already reported, so the new view is not reported; the exception is only
                    // logged.
                    reportHelper.setStartTime(TextUtils.isEmpty(startTime) ? now : Long.parseLong(startTime));
                    // The second reportView announces the new view with duration 0 and the fields
                    // of this call.
                    reportHelper.setSourceFrom(sourceFrom).setUrl(tabPvUrl).setMid(spmId).setSourceType(pageType)
                            .setFromPage(pageFrom).setModule(module).setFromUrl(preTabPvUrl).setFromMid(spmIdFrom)
                            .setDuration(Long.valueOf(0L)).setExtra(extra).setBGameFrom(bGameFrom).reportView();
                }
            } catch (Exception e) {
                // Report failures are only logged, with no reportError and no callback.
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * clickReport
     * @param jsObj JsonObject
     *              {
     *               "gadata": String,
     *               "page": String,
     *               "module": String,
     *               "value": String
     *               "sourceFrom": String
     *               "curHost": String
     *               "pageType": String
     *               "url": String
     *               "spmId": String
     *               "referUrl": String
     *               "spmIdFrom": String
     *               "extra": String
     *               "browser": String
     *               "pageFrom": String
     *               "bGameFrom": String
     *              }
     */
    @JavascriptInterface
    public JSONObject clickReport(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                BLog.d("JavaScriptMethodBiliGame", "click: " + jsObj.toString());
                final String gadata = jsObj.getString("gadata");
                final String page = jsObj.getString("page");
                final String pageFrom = jsObj.getString("pageFrom");
                final String module = jsObj.getString("module");
                final String value = jsObj.getString("value");
                final String sourceFrom = jsObj.getString("sourceFrom");
                final String curHost = jsObj.getString("curHost");
                final String tabPvUrl = TextUtils.isEmpty(jsObj.getString("tabPvUrl")) ? jsObj.getString("url") : jsObj.getString("tabPvUrl");
                final String spmId = jsObj.getString("spmId");
                final String pageType = jsObj.getString("pageType");
                final String preTabPvUrl = TextUtils.isEmpty(jsObj.getString("preTabPvUrl")) ? jsObj.getString("referUrl") : jsObj.getString("preTabPvUrl");
                final String spmIdFrom = jsObj.getString("spmIdFrom");
                final String extra = jsObj.getString("extra");
                final String browser = jsObj.getString("browser");
                final String bGameFrom = jsObj.getString("bGameFrom");

                // Sent only when a ReportHelper exists; the whole chain of setters ends in a
                // single reportClick.
                if (reportHelper != null) {
                    reportHelper.setGaData(gadata).setPageCode(page).setModule(module).setValue(value).setSourceFrom(sourceFrom)
                            .setUrl(tabPvUrl).setFromPage(pageFrom).setMid(spmId).setSourceType(pageType)
                            .setFromUrl(preTabPvUrl).setFromMid(spmIdFrom).setExtra(extra).setBGameFrom(bGameFrom).reportClick();
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * exposeReport
     * @param jsObj JsonObject
     *              {
     *               "array": JsonArray
     *              }
     */
    @JavascriptInterface
    public JSONObject exposeReport(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                BLog.d("JavaScriptMethodBiliGame", "expose: " + jsObj.toString());
                final JSONArray array = jsObj.getJSONArray("array");

                // A missing array is ignored; otherwise the exposures are added and flushed in the
                // same call.
                if (reportHelper != null && array != null) {
                    reportHelper.addExposures(array).flushExposures();
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * 设置刷新标记
     * @param jsObj JsonObject
     *              {}
     */
    @JavascriptInterface
    public JSONObject strategyRefresh(JSONObject jsObj) {
        final WebProxy.WebProxyContext proxyContext;
        if ((proxyContext = proxy.createContext()) != null) {
            // Only sets the shared GameConfigHelper flag, and sends no callback.
            GameConfigHelper.enabledFlag = true;
        }
        return null;
    }

    /**
     * 获取更新游戏列表
     * @param args JsonObject
     *             {
     *              "callbackId" : String
     *             }
     */
    @JavascriptInterface
    public JSONObject getUpdateGameList(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        // Requires an activity. The list is parsed from the JSON text held in
        // JavaScriptParams.updateGameList at call time, and any Throwable, including a parse
        // failure, is only logged.
        if (((proxyContext = proxy.createContext()) != null) && (proxyContext.getActivity() != null)) {
            try {
                final String callbackId = args.getString("callbackId");
                final JSONObject result = new JSONObject();
                result.put("list", JSONArray.parseArray(JavaScriptParams.updateGameList));
                sendCallback(callbackId, result);
            } catch (Throwable e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * 自定义JavaScriptParams增量推送
     * @param args JsonObject
     *             {
     *              "type" : int,5 取 mid，2 取 strategy_id，其他取 game_base_id
     *              "params" : JSONObject
     *                {
     *                  "mid" : string,
     *                  "strategy_id" : string,
     *                  "game_base_id" : string
     *                }
     *             }
     */
    @JavascriptInterface
    public JSONObject notifyData(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if ((proxyContext = proxy.createContext()) != null) {
            try {
                // The full arguments are written to the log only in debug builds.
                if (AppDebug.isDebug()) {
                    BLog.e("notifyData", args.toString());
                }
                final int type = args.getIntValue("type");
                final JSONObject params = args.getJSONObject("params");

                final String value;
                if (params != null) {
                    // Example: type 5 forwards params.mid, type 2 forwards strategy_id, and any
                    // other type forwards game_base_id, including 0 when type is missing.
                    if (type == 5) {
                        value = params.getString("mid");
                    } else if (type == 2) {
                        value = params.getString("strategy_id");
                    } else {
                        value = params.getString("game_base_id");
                    }
                } else {
                    // A missing params object still forwards the type, with a null value.
                    value = null;
                }

                JavaScriptParams.addNotifyMessage(type, value);
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * getApiCache
     * @param args JsonObject
     *              {
     *               "callbackId" : String,
     *               "path": String,
     *               "params": JsonObject
     *              }
     */
    @JavascriptInterface
    public JSONObject getApiCache(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null)) {
            try {
                final String callbackId = args.getString("callbackId");
                final String path = args.getString("path");
                final JSONObject params = args.getJSONObject("params");
                // The cache manager is initialised for each call and released in the finally
                // block, even when the lookup or parsing fails.
                ApiCacheManager.getInstance().init(proxyContext.getActivity());
                final ApiCacheEntry entry = ApiCacheManager.getInstance().get(path, params);
                JSONObject result = new JSONObject();
                // No entry or empty data sends an empty object, so the page gets a reply whenever
                // callbackId is set; stored text is parsed back into a JSON object.
                if (entry != null) {
                    final String cacheString = entry.getData();
                    if (!TextUtils.isEmpty(cacheString)) {
                        result = JSON.parseObject(cacheString);
                    }
                }
                sendCallback(callbackId, result);
            } catch (Exception e) {
                ErrorLogger2.log(e);
            } finally {
                ApiCacheManager.getInstance().release();
            }
        }
        return null;
    }

    /**
     * coverCache
     * @param args JsonObject
     *              {
     *               "callbackId" : String,
     *               "path": String,
     *               "params": JsonObject,
     *               "response": JsonObject
     *              }
     */
    @JavascriptInterface
    public JSONObject coverCache(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null)) {
            try {
                final String callbackId = args.getString("callbackId");
                final String path = args.getString("path");
                final JSONObject params = args.getJSONObject("params");
                final JSONObject response = args.getJSONObject("response");
                JSONObject result = new JSONObject();
                // -400 covers both a missing response and a put that returns false. The response
                // is stored as its JSON text under path and params, the same key pair getApiCache
                // reads.
                if (response != null) {
                    // 开始存缓存
                    ApiCacheManager.getInstance().init(proxyContext.getActivity());
                    final boolean coverResult = ApiCacheManager.getInstance().put(path, params, response.toJSONString());
                    if (coverResult) {
                        result.put("code", 0);
                    } else {
                        result.put("code", -400);
                    }
                } else {
                    result.put("code", -400);
                }
                sendCallback(callbackId, result);
            } catch (Exception e) {
                ErrorLogger2.log(e);
            } finally {
                // Release runs on every path, including when response was missing and init was
                // never called.
                ApiCacheManager.getInstance().release();
            }
        }
        return null;
    }

    /**
     * 获取设备信息
     * @param args JSONObject
     *             {
     *               "callbackId": String
     *             }
     * callback {
     *     "build": String
     *     "buvid": String
     * }
     */
    @JavascriptInterface
    public JSONObject getDeviceInfo(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null) && (proxyContext.getActivity() != null)) {
            try {
                final String callbackId = args.getString("callbackId");
                JSONObject result = new JSONObject();
                // build is sent as a string; buvid is the client id from ClientIdStore.
                result.put("build", String.valueOf(BiliConfig.getBuildNumber()));
                result.put("buvid", ClientIdStore.getClientId());
                sendCallback(callbackId, result);
            } catch (Throwable e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * 获取uuid
     * @param args JSONObject
     *             {
     *               "callbackId": String
     *             }
     * callback {
     *     "uuid": String
     * }
     */
    @JavascriptInterface
    public JSONObject getUUID(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null) && (proxyContext.getActivity() != null)) {
            try {
                final String callbackId = args.getString("callbackId");
                JSONObject result = new JSONObject();
                // A new random UUID is made on each call and nothing is stored, so two calls never
                // share a value.
                result.put("uuid", UUID.randomUUID().toString());
                sendCallback(callbackId, result);
            } catch (Throwable e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * 跳转到拦截页面
     * @param args JSONObject
     */
    @JavascriptInterface
    public JSONObject toInteceptPage(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null) && (proxyContext.getActivity() != null)) {
            try {
                // Only calls GameSwitchManager.releaseContext with the page activity; no callback
                // is sent and errors are only logged.
                GameSwitchManager.releaseContext((Context) proxyContext.getActivity());
            } catch (Throwable e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * 创建快捷键
     * @param args JSONObject
     */
    @JavascriptInterface
    public JSONObject createShortCut(JSONObject args) {
        final WebProxy.WebProxyContext proxyContext;
        if (((proxyContext = proxy.createContext()) != null) && (proxyContext.getActivity() != null)) {
            try {
                // Calls createShortcut with the page activity and false; errors are only logged
                // and no callback is sent.
                GameHelper.INSTANCE.createShortcut(proxyContext.getActivity(), false);
            } catch (Throwable e) {
                ErrorLogger2.log(e);
            }
        }
        return null;
    }

    /**
     * Central reply path: it skips silently when callbackId is empty or result is null, so a
     * caller that sends no callbackId still triggers the action but never hears back.
     */
    private void sendCallback(final String callbackId, final JSONObject result) {
        if (!TextUtils.isEmpty(callbackId) && result != null) {
            invokeNative(callbackId, result);
        }
    }

    /**
     * Maps the numeric download status to the name the page receives. Example: 4 gives
     * progressing, 11 gives checking, and any value outside 1 to 11 gives unKnow.
     */
    private String statusName(int status) {
        String name = "unKnow";
        switch (status) {
            case 11:
                name = "checking";
                break;
            case 1:
                name = "prepare";
                break;
            case 2:
                name = "waiting";
                break;
            case 3:
                name = "start";
                break;
            case 4:
                name = "progressing";
                break;
            case 5:
                name = "pausing";
                break;
            case 6:
                name = "paused";
                break;
            case 7:
                name = "finished";
                break;
            case 8:
                name = "installing";
                break;
            case 9:
                name = "installed";
                break;
            case 10:
                name = "error";
                break;
        }
        return name;
    }

    @Override
    public void attachProxy(WebProxy proxy) {
        // The base attach runs first so proxy is available before it is read below.
        super.attachProxy(proxy);
        // 取Activity中的ReportHelper实例
        if (proxy.createContext() != null) {
            android.support.v7.app.AppCompatActivity activity = proxy.createContext().getActivity();
            // The ReportHelper is read only at attach time; a host other than
            // GameCenterWebActivity leaves it null for the bridge's lifetime.
            if (activity instanceof GameCenterWebActivity) {
                reportHelper = ((GameCenterWebActivity) activity).reportHelper;
            }
        }
    }

    @Override
    public void onStart() {
        // Each forwarding override runs the base behaviour first, then sends the matching page
        // message if an observer exists, even one that onStop already detached.
        super.onStart();
        if (downloadListener != null) {
            downloadListener.onPageStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadListener != null) {
            downloadListener.onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (downloadListener != null) {
            downloadListener.onPagePause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the observer and drops the manager, so later download actions are ignored until
        // registerDownloadListener runs again.
        proxy.createContext();
        if (downloadManager != null) {
            downloadManager.unregisterListener(downloadListener);
            downloadManager.unregisterCacheCallback(downloadListener);
            downloadManager = null;
        }
        // The stop message still reaches the page because the observer reference is kept after
        // detaching.
        if (downloadListener != null) {
            downloadListener.onPageStop();
        }

    }
}
