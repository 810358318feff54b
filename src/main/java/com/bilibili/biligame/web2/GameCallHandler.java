/*
 * Routes calls that web pages make on the "game" JS bridge to a GameJsBridgeBehavior delegate and
 * returns its JSON replies. The bridge learns the accepted names from getMethodNames and hands
 * each call to handleMethod. handleMethod drops the call if there is no delegate or the delegate
 * reports its page as gone, switches on the name, and passes any result to sendResult. Methods
 * that return nothing therefore send no reply, and instances come only from the nested factory,
 * which ties each delegate to one Activity.
 */
package com.bilibili.biligame.web2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.JsBridgeHandler;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

import tv.danmaku.android.log.BLog;

public class GameCallHandler extends JsBridgeHandler<GameJsBridgeBehavior> {

    /**
     * Each entry has a matching case in handleMethod; a name added here without a case still
     * reaches the switch, leaves result null and so gets no reply.
     */
    private final String[] methodNames = new String[]{
            "registerDownloadListener",
            "getDownloadStatus",
            "getDownloadCache",
            "actionDownload",
            "cancelDownload",
            "openApplication",
            "clickReport",
            "viewReport",
            "exposeReport",
            "strategyRefresh",
            "getUpdateGameList",
            "notifyData",
            "getApiCache",
            "coverCache",
            "getDeviceInfo",
            "getUuid",
            "toInteceptPage",
            "createShortCut"
    };

    /**
     * Private so that instances come only from GameCallHandlerFactory, which always supplies a
     * behavior bound to its Activity.
     */
    private GameCallHandler(@Nullable GameJsBridgeBehavior delegated) {
        super(delegated);
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject data, @Nullable String callbackId) {
        BLog.d("GameCallHandler", "method = " + method + " data = " + (data == null ? "null" : data.toJSONString() + " callbackId = " + callbackId));
        GameJsBridgeBehavior delegated = getDelegate();
        if (delegated == null) return;
        // The behavior's isAlive returns true when its Activity is null or finishing, so this
        // stops dispatch once the page is gone or onPageReady has cleared it.
        if (delegated.isAlive()) {
            BLog.d("GameCallHandler", "behavior has destroyed");
            return;
        }
        try {
            JSONObject result = null;
            // The action-only cases (the three reports, strategyRefresh, notifyData,
            // toInteceptPage, createShortCut) leave result null, so no callback is sent for them.
            switch (method) {
                // 注册DownloadListener
                case "registerDownloadListener":
                    // Passing this handler lets the behavior's download callback push later status
                    // events through sendResult under this same callbackId.
                    result = delegated.registerDownloadListener(this, callbackId);
                    break;
                //查询下载状态
                case "getDownloadStatus":
                    result = delegated.queryDownloadStatus(data);
                    break;
                //查询缓存
                case "getDownloadCache":
                    result = delegated.getDownloadCache();
                    break;
                //下载操作
                case "actionDownload":
                    result = delegated.actionDownload(data);
                    break;
                //取消下载
                case "cancelDownload":
                    result = delegated.cancelDownload(data);
                    break;
                //拉起游戏
                case "openApplication":
                    result = delegated.openApplication(data);
                    break;
                //模块点击
                case "clickReport":
                    delegated.clickReport(data);
                    break;
                case "viewReport":
                    delegated.viewReport(data);
                    break;
                case "exposeReport":
                    delegated.exposeReport(data);
                    break;
                //策略更新
                case "strategyRefresh":
                    delegated.strategyRefresh();
                    break;
                //获取更新游戏列表
                case "getUpdateGameList":
                    result = delegated.getUpdateGameList();
                    break;
                // 通知客户端数据
                case "notifyData":
                    delegated.notifyData(data);
                    break;
                // 缓存数据获取
                case "getApiCache":
                    result = delegated.getApiCache(data);
                    break;
                // 缓存数据存储
                case "coverCache":
                    delegated.coverCache(data);
                    result = delegated.coverCache(data);
                    break;
                //设备相关信息
                case "getDeviceInfo":
                    result = delegated.getDeviceInfo();
                    break;
                case "getUuid":
                    result = delegated.getUuid();
                    break;
                case "toInteceptPage":
                    delegated.toInteceptPage();
                    break;
                case "createShortCut":
                    delegated.createShortCut();
                    break;
            }
            // Also runs for names with no case; with result null, sendResult returns without
            // calling back.
            sendResult(callbackId, result);
        } catch (Throwable throwable) {
            BLog.d("GameCallHandler", "method = " + method + " throw throwable data = " + (data == null ? "null" : data.toJSONString() + " callbackId = " + callbackId), throwable);
        }
    }

    /**
     * Package-private so GameDownloadCallback can reuse it for pushed events; an empty callbackId
     * or a null payload sends nothing, such as the null a download method returns before any
     * listener is registered.
     */
    void sendResult(String callbackId, @Nullable JSONObject data) {
        if (!isAlive()) {
            return;
        }
        if (TextUtils.isEmpty(callbackId) || data == null) {
            return;
        }
        sendCallback(callbackId, data);
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return methodNames;
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        // Name the bridge registers this handler under, shared by every name in methodNames.
        return "game";
    }

    /**
     * Each createModule call builds a new handler with its own GameJsBridgeBehavior, so listener
     * and download state are not shared between modules.
     */
    public static final class GameCallHandlerFactory implements JsBridgeModuleFactoryV2 {

        private Activity activity;

        GameCallHandlerFactory(@NonNull Activity activity) {
            this.activity = activity;
        }

        public GameCallHandler buildHandler() {
            return new GameCallHandler(new GameJsBridgeBehavior(activity));
        }

        @Override
        public JsBridgeModuleV2 createModule() {
            return buildHandler();
        }
    }

}
