/*
 * Exposes game-center download, launch, analytics, login, clipboard and API-cache operations to a
 * web page. Each @JavascriptInterface method parses a JSON string argument, does its work and
 * answers through sendCallback with an object carrying a numeric "code" for the page's
 * "callbackId". Download work goes through one GameDownloadManager and one CacheInfoObserver, both
 * created by registerDownloadListener; the observer pushes events to a separate "handle" id and
 * stores each reported DownloadInfo by package. The other download methods return silently until
 * that registration has run, and actionDownload and cancelDownload also need a DownloadInfo
 * already reported for the package. openScheme stores a login callback id that onActivityResult
 * answers for request code 23.
 */
package com.bilibili.biligame.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ApiCacheEntry;
import app.player.ApiCacheManager;
import app.player.CacheInfoObserver;
import app.player.DownloadStatusListener;
import app.player.DownloadUtils;
import app.player.ErrorReporter2;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.commons.StringUtils;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.webview2.BiliJsBridge;
import com.bilibili.lib.ui.webview2.WebProxy;

import java.util.ArrayList;
import java.util.HashMap;

import tv.danmaku.android.log.BLog;

/**
 * 用于游戏中心相关操作的JavaScriptBridge
 *
 */
public class GameJavaScriptBridge extends BiliJsBridge {

    /**
     * Latest DownloadInfo per package name, written only by the listener's four per-download
     * callbacks and never removed here. actionDownload and cancelDownload answer -300 for a
     * package that is not in this map.
     */
    private HashMap<String, DownloadInfo> downloadInfos = new HashMap<>();
    /**
     * Null until the first registerDownloadListener call, and set back to null by onStart. The
     * status, cache, download and cancel methods return without any callback while it is null.
     */
    private GameDownloadManager downloadManager;
    /**
     * The single observer currently registered with downloadManager. It is replaced on each
     * registerDownloadListener call, and the -200 checks in the download methods test it.
     */
    private CacheInfoObserver downloadListener;

    /**
     * Overwritten by every openScheme call, so it holds null when the last call had no
     * "loginCallbackId". It is read in onActivityResult.
     */
    private String loginCallbackId;

    /**
     * Expects JSON with "handle" (the id that receives download events) and "callbackId" (the id
     * that receives the one-off {"code":0} acknowledgement). Calling it again replaces the
     * previous observer, so events only ever go to the most recent handle.
     */
    @JavascriptInterface
    public void registerDownloadListener(final String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);

            final String handle = args.getString("handle");
            final String callbackId = args.getString("callbackId");
            // This object and statusList are captured by the observer and reused by every event.
            // Keys written by one event stay for later events until onCacheInit clears them. For
            // example, the "code" 0 put below and a "freeDataType" from a progress event are still
            // present in a later "init" or "error" payload.
            final JSONObject result = new JSONObject();
            final JSONArray statusList = new JSONArray();

            // Unregisters the old observer before building the new one, so the manager never keeps
            // two observers that both call back into this bridge.
            if (downloadManager != null && downloadListener != null) {
                downloadManager.unregisterListener((DownloadStatusListener) downloadListener);
            }
            downloadListener = new CacheInfoObserver() {
                @Override
                public void onPageStart() {
                    JSONObject event = new JSONObject();
                    event.put("type", "start");
                    sendCallback(handle, event);
                }

                @Override
                public void onPageResume() {
                    JSONObject event = new JSONObject();
                    event.put("type", "resume");
                    sendCallback(handle, event);
                }

                @Override
                public void onPagePause() {
                    JSONObject event = new JSONObject();
                    event.put("type", "pause");
                    sendCallback(handle, event);
                }

                @Override
                public void onPageStop() {
                    JSONObject event = new JSONObject();
                    event.put("type", "stop");
                    sendCallback(handle, event);
                }

                @Override
                public void onDownloadRemoved(DownloadInfo info) {
                    // Stores the info before the callback so a later actionDownload or
                    // cancelDownload for this package finds it.
                    downloadInfos.put(info.pkgName, info);

                    result.put("type", "init");
                    result.put("pkg", info.pkgName);
                    result.put("progress", info.percent);
                    result.put("speed", info.speed);
                    result.put("status", downloadStatusName(info.status));
                    result.put("fileVersion", info.fileVersion);
                    result.put("installedVersion", info.installedVersion);
                    sendCallback(handle, result);
                }

                @Override
                public void onDownloadPaused(DownloadInfo info) {
                    downloadInfos.put(info.pkgName, info);

                    result.put("type", "statusChange");
                    result.put("pkg", info.pkgName);
                    result.put("progress", info.percent);
                    result.put("speed", info.speed);
                    result.put("status", downloadStatusName(info.status));
                    result.put("fileVersion", info.fileVersion);
                    result.put("installedVersion", info.installedVersion);
                    sendCallback(handle, result);
                }

                @Override
                public void onDownloadStopped(DownloadInfo info) {
                    downloadInfos.put(info.pkgName, info);

                    result.put("type", "progress");
                    result.put("pkg", info.pkgName);
                    result.put("progress", info.percent);
                    result.put("speed", info.speed);
                    result.put("status", downloadStatusName(info.status));
                    // Only the first block's freeDataType is reported. When there is no block
                    // list, 0 is sent instead.
                    if (info.blockInfos != null && info.blockInfos.get(0) != null) {
                        result.put("freeDataType", info.blockInfos.get(0).freeDataType);
                    } else {
                        result.put("freeDataType", 0);
                    }
                    sendCallback(handle, result);
                }

                @Override
                public void onDownloadFailed(DownloadInfo info) {
                    downloadInfos.put(info.pkgName, info);

                    result.put("type", "error");
                    result.put("pkg", info.pkgName);
                    result.put("progress", info.percent);
                    result.put("speed", info.speed);
                    result.put("status", downloadStatusName(info.status));
                    sendCallback(handle, result);
                }

                @Override
                public void onCacheInit(ArrayList<DownloadInfo> list) {
                    // Both shared objects are cleared so the "cache" payload holds only "type" and
                    // the fresh "statusList", with no keys left over from earlier events.
                    statusList.clear();
                    result.clear();

                    result.put("type", "cache");

                    if (list != null) {
                        for (DownloadInfo info : list) {
                            // Null entries in the list are skipped. A null list still sends a
                            // "cache" event with an empty statusList.
                            if (info != null) {
                                JSONObject statusInfo = new JSONObject();
                                statusInfo.put("pkg", info.pkgName);
                                statusInfo.put("progress", info.percent);
                                statusInfo.put("speed", info.speed);
                                statusInfo.put("status", downloadStatusName(info.status));
                                statusInfo.put("fileVersion", info.fileVersion);
                                statusInfo.put("installedVersion", info.installedVersion);
                                statusList.add(statusInfo);
                            }
                        }

                    }
                    result.put("statusList", statusList);
                    sendCallback(handle, result);
                }
            };
            // The manager is obtained lazily from the first page activity that registers, and it
            // is kept until onStart clears it.
            if (downloadManager == null) {
                downloadManager = GameDownloadManager.getInstance(context.getActivity());
            }
            downloadManager.registerListener((DownloadStatusListener) downloadListener);

            result.put("code", 0);
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(context.getActivity(), "Invalid args: biliapp.registerDownloadListener(" + arg + ")");
        }
    }

    /**
     * Needs a non-empty "pkgs" array (otherwise -100) and a registered observer (otherwise -200).
     * The code 0 only acknowledges that registerDownloadStatus was called once per package; this
     * method sends no status data itself.
     */
    @JavascriptInterface
    public void getDownloadStatus(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null || downloadManager == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            JSONArray pkgs = args.getJSONArray("pkgs");
            JSONObject result = new JSONObject();
            if (pkgs != null && pkgs.size() != 0) {
                if (downloadListener == null) {
                    result.put("code", -200);
                    sendCallback(callbackId, result);
                    return;
                }
                int length = pkgs.size();
                for (int i = 0; i < length; i++) {
                    downloadManager.registerDownloadStatus(pkgs.getString(i));
                }
                result.put("code", 0);
                sendCallback(callbackId, result);
            } else {
                result.put("code", -100);
                sendCallback(callbackId, result);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(context.getActivity(), "Invalid args: biliapp.getDownloadStatus(" + arg + ")");
        }
    }

    /**
     * Answers -200 without an observer. Otherwise it triggers handleCache and acknowledges with 0;
     * it sends no cache data itself.
     */
    @JavascriptInterface
    public void getDownloadCache(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null || downloadManager == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            JSONObject result = new JSONObject();
            if (downloadListener == null) {
                result.put("code", -200);
                sendCallback(callbackId, result);
            } else {
                downloadManager.handleCache();
                result.put("code", 0);
                sendCallback(callbackId, result);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(context.getActivity(), "Invalid args: biliapp.getDownloadCache(" + arg + ")");
        }
    }

    /**
     * Validation order: pkg, name, a non-zero totalLength and at least one of "url"/"url2" are
     * required (else -100), then an observer (else -200), then a DownloadInfo already reported for
     * pkg (else -300). For example, {"pkg":"a","name":"A","totalLength":0,"url":"u"} answers -100
     * because totalLength is 0.
     */
    @JavascriptInterface
    public void actionDownload(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null || downloadManager == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");

            String pkg = args.getString("pkg");
            String name = args.getString("name");

            String url = args.getString("url");
            String extra_url = args.getString("url2");

            // getLongValue and getIntValue yield 0 for absent keys, so a missing "totalLength"
            // fails the validation below.
            long totalLength = args.getLongValue("totalLength");
            int fileVersion = args.getIntValue("fileVersion");
            String sign = args.getString("sign");
            int gameBaseId = args.getIntValue("gameBaseId");
            String btnId = args.getString("btnId");
            String pageId = args.getString("pageId");
            int sourceFrom = args.getIntValue("sourceFrom");
            String curHost = args.getString("curHost");
            Boolean forceDownload = args.getBoolean("forceDownload");
            String expandedName = args.getString("expandedName");
            JSONObject result = new JSONObject();
            result.put("pkg", pkg);
            if (!TextUtils.isEmpty(pkg) && totalLength != 0
                    && (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(extra_url))
                    && !TextUtils.isEmpty(name)) {
                if (downloadListener == null) {
                    result.put("code", -200);
                    sendCallback(callbackId, result);
                    return;
                }

                // The stored info object is changed in place, so the fields set here stay on the
                // entry in downloadInfos for later calls.
                DownloadInfo info = downloadInfos.get(pkg);
                if (info == null) {
                    result.put("code", -300);
                    sendCallback(callbackId, result);
                    return;
                }
                info.pkgName = pkg;
                info.name = name;
                info.expandedName = expandedName;

                // Keeps only non-empty URLs, in primary-then-secondary order. With url "" and url2
                // "x", urls becomes ["x"].
                ArrayList<String> urls = new ArrayList<>();
                if (!TextUtils.isEmpty(url)) urls.add(url);
                if (!TextUtils.isEmpty(extra_url)) urls.add(extra_url);
                info.urls = urls;

                info.totalLength = totalLength;
                info.fileVersion = fileVersion;
                info.sign = sign;
                info.setRpGameId(gameBaseId);
                info.setPageId(pageId);
                info.setBtnId(btnId);
                info.setSourceFrom(sourceFrom);
                info.setCurrentHost(curHost);
                // An absent or non-boolean "forceDownload" falls back to false.
                if (forceDownload != null) {
                    info.forceDownload = forceDownload;
                } else {
                    info.forceDownload = false;
                }

                downloadManager.handleDownload(context.getActivity(), info);

                result.put("code", 0);
                sendCallback(callbackId, result);
            } else {
                result.put("code", -100);
                sendCallback(callbackId, result);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            // The toast names startDownload, which is not this method's name, so search for that
            // text when tracing the message.
            ToastHelper.showShort(context.getActivity(), "Invalid args: biliapp.startDownload(" + arg + ")");
        }
    }

    /**
     * Checks run in order: empty pkg gives -100, no observer gives -200, a package not in
     * downloadInfos gives -300. An exception is only reported, with no toast and no callback.
     */
    @JavascriptInterface
    public void cancelDownload(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null || downloadManager == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            String pkg = args.getString("pkg");

            JSONObject result = new JSONObject();
            result.put("pkg", pkg);
            if (TextUtils.isEmpty(pkg)) {
                result.put("code", -100);
                sendCallback(callbackId, result);
                return;
            }
            if (downloadListener == null) {
                result.put("code", -200);
                sendCallback(callbackId, result);
                return;
            }
            DownloadInfo info = downloadInfos.get(pkg);
            if (info == null) {
                result.put("code", -300);
                sendCallback(callbackId, result);
                return;
            }
            downloadManager.handleCancel(info);
            result.put("code", 0);
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Builds a fresh DownloadInfo instead of using downloadInfos, so a game can be opened without
     * any listener or download manager. The result is 0 when DownloadUtils.openGame returns true
     * and -400 otherwise.
     */
    @JavascriptInterface
    public void openApplication(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");

            String pkg = args.getString("pkg");
            int gameBaseId = args.getIntValue("gameBaseId");
            String btnId = args.getString("btnId");
            String pageId = args.getString("pageId");

            JSONObject result = new JSONObject();
            result.put("pkg", pkg);
            if (TextUtils.isEmpty(pkg)) {
                result.put("code", -100);
                sendCallback(callbackId, result);
            } else {
                DownloadInfo info = new DownloadInfo();
                info.pkgName = pkg;
                info.gameId = gameBaseId;
                info.pageId = pageId;
                info.btnId = btnId;

                if (DownloadUtils.openGame(context.getActivity(), info)) {
                    result.put("code", 0);
                } else {
                    result.put("code", -400);
                }
                sendCallback(callbackId, result);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Flattens the optional "args" object into alternating key/value strings for InfoEyesManager.
     * For example, {"a":"1","b":"2"} becomes ["a","1","b","2"], an array of twice the key count.
     * An empty "event" answers -100 and reports nothing.
     */
    @JavascriptInterface
    public void feedCountEvent(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            String event = args.getString("event");
            JSONObject eventArgs = args.getJSONObject("args");
            JSONObject result = new JSONObject();
            if (TextUtils.isEmpty(event)) {
                result.put("code", -100);
            } else {
                result.put("code", 0);
                if (eventArgs != null) {
                    String[] array = new String[eventArgs.size() * 2];
                    int index = 0;
                    for (String key : eventArgs.keySet()) {
                        array[index++] = key;
                        array[index++] = eventArgs.getString(key);
                    }
                    InfoEyesManager.reportDeprecatedStatic(event, array);
                } else {
                    InfoEyesManager.reportDeprecatedStatic(event);
                }
            }
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Unlike the other entry points, this method has no try block, so an exception from parsing
     * the argument is not caught here. On success it answers with the account mid and build number
     * as strings, along with the device model and mobi_app.
     */
    @JavascriptInterface
    public void getDeviceInfo(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        long mid = BiliAccount.getInstance(context.getActivity()).getMid();
        int build = BiliConfig.getBuildNumber();
        String deviceId = "temptest";
        JSONObject args = JSON.parseObject(arg);
        String callbackId = args.getString("callbackId");
        JSONObject result = new JSONObject();
        if (StringUtils.isEmpty((CharSequence) deviceId)) {
            result.put("code", -100);
        } else {
            result.put("code", 0);
            result.put("deviceId", deviceId);
            result.put("mid", String.valueOf(mid));
            result.put("build", String.valueOf(build));
            result.put("device_type", Build.MODEL);
            result.put("mobi_app", BiliConfig.getMobiApp());
        }
        sendCallback(callbackId, result);
    }

    /**
     * Stores "loginCallbackId" before anything else. The login scheme opens the login activity
     * with request code 23, acknowledges "callbackId" with 0 and returns without calling super.
     * Every other scheme, and every parse failure after its toast, falls through to the parent's
     * openScheme.
     */
    @JavascriptInterface
    @Override
    public void openScheme(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String scheme = args.getString("url");
            loginCallbackId = args.getString("loginCallbackId");
            if (TextUtils.equals(scheme, "bilibili://game-center/login")) {
                // request code 23 is handled in onActivityResult
                Router.getGlobal().withContext(context.getActivity()).withRequestCode(23).getInstance("activity://main/login/");

                String callbackId = args.getString("callbackId");
                JSONObject result = new JSONObject();
                result.put("code", 0);
                sendCallback(callbackId, result);
                return;
            }
        } catch (Exception e) {
            BLog.w("JavaScriptBridgeBiliGame", e);
            ToastHelper.showShort(context.getActivity(), "Invalid args: biliapp.openScheme(" + arg + ")");
        }
        super.openScheme(arg);
    }

    /**
     * Consumes only request code 23, answering the stored login callback with code 1 and the
     * account mid as "uid" on RESULT_OK, 2 on RESULT_CANCELED and -1 otherwise. It returns false
     * without a callback when no login callback id was stored. Other request codes go to the
     * parent.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return false;
        }
        if (requestCode == 23) {
            if (TextUtils.isEmpty(loginCallbackId)) {
                BLog.e("JavaScriptBridgeBiliGame", " loginCallbackId is empty!");
                return false ;
            }
            JSONObject result = new JSONObject();
            int code = -1;
            if (resultCode == Activity.RESULT_OK) {
                result.put("uid", String.valueOf(BiliAccount.getInstance(context.getActivity()).getMid()));
                code = 1;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                code = 2;
            }
            result.put("code", code);
            sendCallback(loginCallbackId, result);
            return true;
        } else {
            return super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Confirms the copy by reading the primary clip back. Code 0 needs a non-empty content equal
     * to the first clip item's text, so an empty or absent "content" always answers -1. A missing
     * clipboard service returns with no callback.
     */
    @JavascriptInterface
    public void copyToClipboard(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            String content = args.getString("content");

            ClipboardManager clipboardManager = (ClipboardManager) context.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                return;
            }

            clipboardManager.setPrimaryClip(ClipData.newPlainText("content", content));
            JSONObject result = new JSONObject();
            boolean copyResult = (clipboardManager.getPrimaryClip().getItemCount() > 0)
                    && !TextUtils.isEmpty(content)
                    && content.equals(clipboardManager.getPrimaryClip().getItemAt(0).getText());
            if (copyResult) {
                result.put("code", 0);
            } else {
                result.put("code", -1);
            }
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Answers -400 both when no entry exists for path and params and when the entry's data is
     * empty. Otherwise it answers 0 with the cached string under "cache".
     */
    @JavascriptInterface
    public void getApiCache(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            String path = args.getString("path");
            JSONObject params = args.getJSONObject("params");

            ApiCacheEntry cache = ApiCacheManager.getInstance().get(path, params);
            JSONObject result = new JSONObject();
            if (cache == null) {
                result.put("code", -400);
            } else {
                String apiCache = cache.getData();
                if (TextUtils.isEmpty(apiCache)) {
                    result.put("code", -400);
                } else {
                    result.put("code", 0);
                    result.put("cache", apiCache);
                }
            }
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Stores "response" for path and params, and maps the boolean from ApiCacheManager.put to 0 or
     * -400.
     */
    @JavascriptInterface
    public void coverCache(String arg) {
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject args = JSON.parseObject(arg);
            String callbackId = args.getString("callbackId");
            String path = args.getString("path");
            JSONObject params = args.getJSONObject("params");
            String response = args.getString("response");

            boolean coverCache = ApiCacheManager.getInstance().put(path, params, response);
            JSONObject result = new JSONObject();
            if (coverCache) {
                result.put("code", 0);
            } else {
                result.put("code", -400);
            }
            sendCallback(callbackId, result);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * 回调传递的参数对象
     *
     * @param callbackId 回调的id
     * @param result     返回的数据
     */
    private void sendCallback(String callbackId, JSONObject result) {
        // Callbacks are dropped when the host gives no context, for example after the page is
        // gone.
        WebProxy.WebProxyContext context = host.createContext();
        if (context == null) {
            return;
        }

        // A null id sends nothing, so calls made without "callbackId" get no reply. The payload
        // goes to the page as the pair [callbackId, result].
        if (callbackId != null) {
            WebProxy.jsonCallback2(context.getWebView(), new Object[]{callbackId, result});
        }

    }

    /**
     * Maps the manager's numeric status 1 to 11 to the name sent as "status" in every download
     * event. For example, 4 gives "progressing"; any other value gives "unKnow".
     */
    private String downloadStatusName(int status) {
        String statusName;
        switch (status) {
            case 1:
                statusName = "prepare";
                break;
            case 2:
                statusName = "waiting";
                break;
            case 3:
                statusName = "start";
                break;
            case 4:
                statusName = "progressing";
                break;
            case 5:
                statusName = "pausing";
                break;
            case 6:
                statusName = "paused";
                break;
            case 7:
                statusName = "finished";
                break;
            case 8:
                statusName = "installing";
                break;
            case 9:
                statusName = "installed";
                break;
            case 10:
                statusName = "error";
                break;
            case 11:
                statusName = "checking";
                break;
            default:
                statusName = "unKnow";
                break;
        }
        return statusName;
    }

    /**
     * Sends a "start" event to the current handle through the observer's onPageStart. Nothing
     * happens before registerDownloadListener has run.
     */
    @Override
    public void onPause() {
        if (downloadListener != null) {
            downloadListener.onPageStart();
        }
    }

    /**
     * Sends a "resume" event through the observer's onPageResume when one exists.
     */
    @Override
    public void onStop() {
        if (downloadListener != null) {
            downloadListener.onPageResume();
        }
    }

    /**
     * Sends a "pause" event through the observer's onPagePause when one exists.
     */
    @Override
    public void onResume() {
        if (downloadListener != null) {
            downloadListener.onPagePause();
        }
    }

    /**
     * Unregisters the observer and drops the manager, so the download methods return silently
     * until registerDownloadListener runs again. The observer itself is kept, and it still emits a
     * "stop" event here.
     */
    @Override
    public void onStart() {
        if (downloadManager != null) {
            downloadManager.unregisterListener((DownloadStatusListener) downloadListener);
            downloadManager = null;
        }

        if (downloadListener != null) {
            downloadListener.onPageStop();
        }

    }
}
