/*
 * Builds JSON results for article-page events (share, like, collect, follow, comment moderation,
 * coins, page visibility) and delivers them to the page's JavaScript. Every sender passes through
 * sendCallback. sendCallback posts through HandlerFactory, and executeJs then turns the arguments
 * into one javascript: statement that calls window._biliapp.callback(name, payload) inside
 * try/catch and reports success or error through window.biliapp. Many senders take an optional
 * functionName that replaces the default callback name, and some send nothing when it is empty.
 * Payloads share one shape: code 0 on success or -1 on failure, a message, and event-specific
 * fields.
 */
package com.bilibili.column.web;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import app.player.HandlerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bilibili.app.comm.comment2.model.BiliComment;

import tv.danmaku.android.log.BLog;

public class ColumnJsCall {
    /**
     * Log tag used by sendComment and executeJs.
     */
    public static String TAG = "ColumnJavaScriptCall";

    /**
     * num is included only on success.
     */
    public static void sendShareResult(final WebView webView, boolean isSucceed, int num) {
        JSONObject result = new JSONObject();
        if (isSucceed){
            result.put("code", 0);
            result.put("message", "分享成功");
            result.put("num", num);
        } else {
            result.put("code", -1);
            result.put("message", "分享失败");
        }
        sendCallback(webView, "articleShare", result);
    }

    public static void sendFontSize(final WebView webView, int fontSize) {
        JSONObject json = new JSONObject();
        json.put("fontSize", fontSize);
        sendCallback(webView, "changeFontSize", json);
    }

    public static void sendTheme(final WebView webView, String name, boolean isNight) {
        JSONObject myJson = new JSONObject();
        myJson.put("name", name);
        myJson.put("night", isNight);
        sendCallback(webView, "changeTheme", myJson);
    }

    /**
     * On success the payload carries num and isFav. An empty functionName falls back to
     * articleFavorite.
     */
    public static void sendFavoriteResult(final WebView webView, boolean isSucceed, boolean isUp, int num, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSucceed){
            result.put("code", 0);
            result.put("message", "点赞成功");
            result.put("num", num);
            result.put("isFav", isUp);
        } else {
            result.put("code", -1);
            result.put("message", "点赞失败");
        }
        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
        else
            sendCallback(webView, "articleFavorite", result);
    }

    /**
     * On success the payload carries isCollection and num. An empty functionName falls back to
     * articleCollection.
     */
    public static void sendCollectionResult(final WebView webView, boolean isSuccess, boolean isCollected, int num, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess) {
            result.put("code", 0);
            result.put("message", "收藏成功");
            result.put("isCollection", isCollected);
            result.put("num", num);
        } else {
            result.put("code", -1);
            result.put("message", "收藏失败");
        }
        if (!TextUtils.isEmpty(functionName)) {
            sendCallback(webView, functionName, result);
        } else {
            sendCallback(webView, "articleCollection", result);
        }
    }

    /**
     * Unlike most senders, isAttention and fromMain are sent whether or not the call succeeded.
     * mid is added only for the hotReplyArticleAttention callback, and a null message becomes an
     * empty string.
     */
    public static void sendAttentionResult(final WebView webView, boolean isSuccess, String message, boolean isAttention, long mid, final String functionName, boolean fromMain) {
        JSONObject result = new JSONObject();
        if (isSuccess) {
            result.put("code", 0);
            result.put("message", message == null ? "" : message);
        } else {
            result.put("code", -1);
            result.put("message", message == null ? "" : message);
        }
        result.put("isAttention", isAttention);
        result.put("fromMain", fromMain);
        if (TextUtils.equals(functionName, "hotReplyArticleAttention")) {
            result.put("mid", mid);
        }
        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
        else
            sendCallback(webView, "articleAttention", result);
    }

    /**
     * With an empty functionName nothing is sent. A failure still carries rpid but not mid.
     */
    public static void sendBlacklistResult(final WebView webView, boolean isSuccess, long mid, long replyId, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("mid", mid);
            result.put("rpid", replyId);
            result.put("operator", "black");
            result.put("message", "加入黑名单成功");
        } else {
            result.put("code", -1);
            result.put("message", "操作失败");
            result.put("rpid", replyId);
        }
        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
    }

    /**
     * Same shape as sendBlacklistResult, with operator delete, and likewise nothing is sent
     * without a functionName.
     */
    public static void sendDeleteCommentResult(final WebView webView, boolean isSuccess, long mid, long replyId, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("mid", mid);
            result.put("rpid", replyId);
            result.put("operator", "delete");
            result.put("message", "删除评论成功");
        } else {
            result.put("code", -1);
            result.put("message", "操作失败");
            result.put("rpid", replyId);
        }

        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
    }

    /**
     * operator is top or cancelTop depending on isTop, while the success message stays the same in
     * both cases.
     */
    public static void sendTopCommentResult(final WebView webView, boolean isSuccess, long mid, long replyId, boolean isTop, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("mid", mid);
            result.put("rpid", replyId);
            if (isTop) {
                result.put("operator", "top");
            } else {
                result.put("operator", "cancelTop");
            }
            result.put("message", "置顶成功");
        } else {
            result.put("code", -1);
            result.put("message", "置顶失败");
            result.put("rpid", replyId);
        }

        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
    }

    /**
     * mid and rpid are sent on both success and failure; isFav is sent only on success.
     */
    public static void sendLikeResult(final WebView webView, boolean isSuccess, long mid, long replyId, boolean isLike, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("message", "点赞成功");
            result.put("mid", mid);
            result.put("rpid", replyId);
            result.put("isFav", isLike);
        } else {
            result.put("code", -1);
            result.put("message", "点赞失败");
            result.put("mid", mid);
            result.put("rpid", replyId);
        }

        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
    }

    /**
     * Mirrors sendLikeResult, with isStepOn in place of isFav.
     */
    public static void sendStepOnResult(final WebView webView, boolean isSuccess, long mid, long replyId, boolean isStepOn, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("message", "踩成功");
            result.put("mid", mid);
            result.put("rpid", replyId);
            result.put("isStepOn", isStepOn);
        } else {
            result.put("code", -1);
            result.put("message", "踩失败");
            result.put("rpid", replyId);
            result.put("mid", mid);
        }

        if (!TextUtils.isEmpty(functionName))
            sendCallback(webView, functionName, result);
    }

    /**
     * Serializes the comment with fastjson and parses it back into a JSONObject. Any root field is
     * then forced to the string "0" before the object is sent as sendMessage. A null comment or
     * WebView, or a serialization error, means nothing is sent; the error is logged.
     */
    public static void sendComment(final WebView webView, BiliComment comment) {
        if (comment == null) {
            return;
        }
        if (webView == null) {
            return;
        }

        try{
            SerializeConfig config = new SerializeConfig();
            Object info = JSON.toJSON(comment, config);
            JSONObject commentInfo = JSON.parseObject(info.toString());
            if (commentInfo.containsKey("root")) {
                commentInfo.put("root", "0");
            }
            sendCallback(webView, "sendMessage", commentInfo);
        }catch (Exception e){
            BLog.e(TAG, e.getMessage());
        }
    }

    public static void sendRefreshReply(final WebView webView, long oid) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("rpid", oid);
        sendCallback(webView, "refreshArticleReply", result);
    }

    /**
     * The functionName argument is sent as replyId and is not used as the callback name. The
     * callback is always jumpToArticleComment.
     */
    public static void sendJumpToComment(final WebView webView, String functionName) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        if (!TextUtils.isEmpty(functionName))
            result.put("replyId", functionName);
        sendCallback(webView, "jumpToArticleComment", result);
    }

    public static void sendJumpToPosition(final WebView webView, int position) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("pos", position);
        sendCallback(webView, "jumpToArticlePosition", result);
    }

    /**
     * functionName is passed through as given, with no default name.
     */
    public static void sendCoinResult(final WebView webView, boolean isSuccess, long num, final String functionName) {
        JSONObject result = new JSONObject();
        if (isSuccess){
            result.put("code", 0);
            result.put("message", "投币成功");
            result.put("coinSum", num);
        } else {
            result.put("code", -1);
            result.put("message", "投币失败");
        }
        sendCallback(webView, functionName, result);
    }

    /**
     * Sends an empty object {} as the payload.
     */
    public static void sendPreLoadCallback(final WebView webView) {
        sendCallback(webView, "preLoadCallback", new JSONObject());
    }

    public static void sendPageVisibility(final WebView webView, boolean visibility) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("visible", visibility);
        sendCallback(webView, "pageVisibilityChange", result);
    }

    public static void sendPageOnHide(final WebView webView, boolean pageHide) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("pageHide", pageHide);
        sendCallback(webView, "pageOnHide", result);
    }

    /**
     * A null WebView is dropped silently. Otherwise the script is built and run only when the
     * posted runnable executes; the first arg is the callback name and the rest are payloads.
     */
    public static void sendCallback(final WebView webView, final Object... args) {
        if (webView == null) {
            return;
        }
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                executeJs(webView, "window._biliapp.callback", args);
            }
        });
    }

    /**
     * For example, args "changeFontSize" and {"fontSize":16} produce
     * javascript:try{window._biliapp.callback('changeFontSize',{"fontSize":16});window.biliapp.success('window._biliapp.callback');}catch(error){console.error('biliapp:'+error.message);window.biliapp.error('window._biliapp.callback');}
     */
    private static void executeJs(final WebView webView, final String funcName, final Object... args) {
        StringBuilder script = new StringBuilder();
        script.append("javascript:").append("try{").append(funcName).append('(');
        int len = args.length;
        for (int i = 0; i < len; i++) {
            // JSONObjects are inserted as literal JSON. Anything else is wrapped in single quotes
            // exactly as its toString() gives it.
            if (args[i] instanceof JSONObject) {
                script.append(((JSONObject) args[i]).toJSONString());
            } else {
                script.append('\'').append(args[i].toString()).append('\'');
            }
            script.append(',');
        }
        // Removes the comma after the last argument.
        script.deleteCharAt(script.length() - 1);
        script.append(");").append("window.biliapp.success('").append(funcName).append("');")
                .append("}catch(error){")
                .append("console.error('biliapp:'+error.message);")
                .append("window.biliapp.error('").append(funcName).append("');}");
        String js = script.toString();
        // evaluateJavascript is available from KitKat on. If it throws, control falls through to
        // loadUrl with the same javascript: URL, which is also the only path on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                webView.evaluateJavascript(js, null);
                return;
            } catch (Exception e) {
                BLog.w(TAG, "evaluateJavascript error", e);
            }
        }
        try {
            webView.loadUrl(js);
        } catch (NullPointerException e) {
            BLog.w(TAG, "loadUrl() to run Javascript error", e);
        }
    }

}
