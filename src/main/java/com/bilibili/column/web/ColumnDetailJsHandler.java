/*
 * Exposes page-callable methods of the article detail screen to a WebView bridge and forwards each
 * one to a ColumnDetailJsCallback delegate. getMethodNames offers the declared methods that carry
 * @JavascriptInterface, and handleMethod uses reflection to find the declared method of that name
 * taking one JSONObject, so adding a handler only needs a new annotated method with that
 * signature. Most handlers read their fields from the JSON first and then call the delegate from a
 * task given to HandlerFactory.post(0, ...), fetching getDelegate again inside the task and doing
 * nothing when it is null. articleMusicCardOperation and articleEnableSlide call the delegate
 * directly on the calling thread instead.
 */
package com.bilibili.column.web;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ErrorLogger2;
import app.player.HandlerFactory;
import app.player.JsBridgeLegacyHandler;
import app.player.JsHost;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ColumnDetailJsHandler extends JsBridgeLegacyHandler<ColumnDetailJsHandler.ColumnDetailJsCallback> {
    /**
     * Returned by getHandlerName and also used as the log tag in setReadOnly and
     * setReplyRequestError.
     */
    private final String handlerName = "ColumnDetailJsCallHandler";

    public ColumnDetailJsHandler(@Nullable ColumnDetailJsCallback callback) {
        super(callback);
    }

    /**
     * The callbackId argument is not passed on, so handlers that need one read it from the JSON
     * themselves, as showDynamicActionMenu does. A handler's return value is dropped. A null
     * jsonObject is passed through as is; a handler that dereferences it and doesn't catch the
     * error surfaces it as InvocationTargetException, which is logged like an unknown method name.
     */
    @Override
    protected void handleMethod(@NonNull String methodName, @Nullable JSONObject jsonObject, @Nullable String callbackId) {
        try{
            Method method = this.getClass().getDeclaredMethod(methodName,JSONObject.class);
            if(method!=null){
                method.invoke(this,jsonObject);
            }
        }catch (NoSuchMethodException e){
            ErrorLogger2.log(e);
        }catch (IllegalAccessException e){
            ErrorLogger2.log(e);
        }catch (InvocationTargetException e){
            ErrorLogger2.log(e);
        }
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        List<String> jsMethods = new ArrayList<>();
        // getDeclaredMethods covers private methods but not inherited ones, so only handlers
        // declared on the runtime class are offered.
        for(Method method : this.getClass().getDeclaredMethods()){
            if(this.isJsInterfaceMethod(method)){
                jsMethods.add(method.getName());
            }
        }
        String[] methodsName = new String[jsMethods.size()];
        jsMethods.toArray(methodsName);
        return methodsName;
    }

    private boolean isJsInterfaceMethod(Method method){
        // Below API 17 no method counts as an interface method, so the returned array is empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return method.isAnnotationPresent(JavascriptInterface.class);
        }
        return false;
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return this.handlerName;
    }

    /**
     * The payload is ignored.
     */
    @JavascriptInterface
    private void showArticleList(JSONObject jsonObject){
        HandlerFactory.post(0,()->{
            ColumnDetailJsCallback callback = this.getDelegate();
            if(callback!=null){
                callback.showArticleList2();
            }
        });
    }

    /**
     * A missing "action" unboxes a null Boolean and throws, which the catch below logs. For
     * {"articleId":"123","action":true} the code posts ARTICLE_ACTION_ON, then schedules
     * loadArticle("123"). A failure inside the posted task runs outside this try.
     */
    @JavascriptInterface
    private void changeArticleByAction(JSONObject jsonObject){
        try{
            String articleId = jsonObject.getString("articleId");
            boolean action = jsonObject.getBoolean("action");
            // A missing or empty id returns before any tracking event is posted.
            if(articleId==null||articleId.equals("")){
                return;
            }
            if(action){
                ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.ARTICLE_ACTION_ON));
            } else {
                ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.ARTICLE_ACTION_OFF));
            }
            HandlerFactory.post(0,()->{
                ColumnDetailJsCallback callback = this.getDelegate();
                if(callback!=null){
                    callback.loadArticle(articleId);
                }
            });
        }catch (Exception e){
            ErrorLogger2.log(e);
        }
    }


    /**
     * Runs the delegate on the calling thread. The null return is discarded by handleMethod.
     */
    @JavascriptInterface
    private JSONObject articleMusicCardOperation(JSONObject jsonObject){
        ColumnDetailJsCallback callback = this.getDelegate();
        if(callback!=null){
            callback.openMusicCard();
        }
        return null;
    }

    /**
     * The raw string is passed through without parsing. A null payload throws here and reaches
     * handleMethod's InvocationTargetException branch.
     */
    @JavascriptInterface
    private JSONObject articleEnableSlide(JSONObject jsonObject){
        String enable = jsonObject.getString("enable");
        ColumnDetailJsCallback callback = this.getDelegate();
        if(callback!=null){
            callback.setArticleSlideEnabled(enable);
        }
        return null;
    }

    /**
     * The receiver gets a positional array: the "rid" value, the "uid" value, then the page's
     * callbackId.
     */
    @JavascriptInterface
    private void showDynamicActionMenu(JSONObject jsonObject){
        String rid = jsonObject.getString("rid");
        String type = jsonObject.getString("uid");
        String callbackId = jsonObject.getString("callbackId");
        final String[] args = new String[]{rid,type,callbackId};
        HandlerFactory.post(0,()->{
            ColumnDetailJsCallback callback = this.getDelegate();
            if(callback!=null){
                callback.showDynamicActionMenu2(args);
            }
        });
    }

    /**
     * A missing or empty "cv" schedules nothing.
     */
    @JavascriptInterface
    private void copcv(JSONObject jsonObject){
        try {
            final String cv = jsonObject.getString("cv");
            if(!TextUtils.isEmpty(cv)){
                HandlerFactory.post(0,()->{
                    ColumnDetailJsCallback callback = getDelegate();
                    if(callback!=null){
                        callback.copyToClipboard(cv);
                    }
                });

            }
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }

    }

    /**
     * The whole JSON object is handed to the delegate unchanged when the task runs.
     */
    @JavascriptInterface
    private void trackEventWithParams(JSONObject jsonObject){
        HandlerFactory.post(0,()->{
            ColumnDetailJsCallback callback = this.getDelegate();
            if(callback!=null){
                callback.trackEvent(jsonObject);
            }
        });
    }

    /**
     * The payload is ignored. The height goes back through the delegate's own callback, not as a
     * return value. The try only covers scheduling; errors inside the task are not caught here.
     */
    @JavascriptInterface
    private void getBottomViewHeight(JSONObject jsonObject){
        try{
            HandlerFactory.post(0,()->{
                ColumnDetailJsCallback callback = this.getDelegate();
                if(callback!=null){
                    callback.reportBottomViewHeight();
                }
            });
        }catch (Exception e){
            BLog.e(String.valueOf(e));
        }
    }

    @JavascriptInterface
    private void loadPictureCompletely(JSONObject jsonObject){
        HandlerFactory.post(0,()->{
            ColumnDetailJsCallback callback = this.getDelegate();
            if(callback!=null){
                callback.loadPictureCompletely2();
            }
        });
    }

    /**
     * A missing "rpid" unboxes a null Integer and throws, which is caught and logged before
     * anything is scheduled.
     */
    @JavascriptInterface
    public void replyRootComment(JSONObject jsonObject){
        try {
            final int rpid = jsonObject.getInteger("rpid");
            final String nickname = jsonObject.getString("nickname");
            HandlerFactory.post(0,()->{
                ColumnDetailJsCallback callback = this.getDelegate();
                if(callback!=null){
                    callback.replyToRootComment(rpid,nickname);
                }
            });
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
    }

    @JavascriptInterface
    public void setReadOnly(JSONObject jsonObject){
        try {
            // A missing readOnly or articleId throws here and is logged.
            final long articleId = jsonObject.getLong("articleId");
            final boolean readOnly =  jsonObject.getBoolean("readOnly");
            HandlerFactory.post(0,()->{
                ColumnDetailJsCallback callback = this.getDelegate();
                if(callback!=null){
                    callback.setReadOnly2(articleId,readOnly);
                }
            });
        } catch (Exception e) {
            BLog.e(handlerName, e.getMessage());
        }

    }

    @JavascriptInterface
    public void setReplyRequestError(JSONObject jsonObject){
        try {
            final long articleId = jsonObject.getLong("articleId");
            // A missing errorcode or articleId throws here and is logged.
            final int error = jsonObject.getInteger("errorcode");
            HandlerFactory.post(0,()->{
                ColumnDetailJsCallback callback = this.getDelegate();
                if(callback!=null){
                    callback.setReplyRequestError2(articleId,error);
                }
            });
        } catch (Exception e) {
            BLog.e(handlerName, e.getMessage());
        }
    }

    /**
     * The contract the handlers call into. Each method serves one handler above, and the same
     * instance is also the JsHost.
     */
    public interface ColumnDetailJsCallback extends JsHost{
        void trackEvent(JSONObject jsonObject);
        void loadArticle(String articleId);
        void showDynamicActionMenu2(String[] args);
        void setArticleSlideEnabled(String enable);
        void showArticleList2();
        void copyToClipboard(String cv);
        void openMusicCard();
        void reportBottomViewHeight();
        void loadPictureCompletely2();
        void replyToRootComment(int rpid, String nickname);
        void setReadOnly2(long articleId, boolean readOnly);
        void setReplyRequestError2(long articleId, int errorCode);
    }

    /**
     * Each createModule call builds a new handler bound to the same callback and keeps only the
     * latest one in the handler field.
     */
    public static final class ColumnDetailJsHandlerFactory implements JsBridgeModuleFactory {
        @Nullable
        private ColumnDetailJsHandler handler;
        @Nullable
        private ColumnDetailJsCallback callback;

        public ColumnDetailJsHandlerFactory(@Nullable ColumnDetailJsCallback callback) {
            this.callback = callback;
        }

        @Nullable
        @Override
        public JsBridgeModule createModule() {
            handler = new ColumnDetailJsHandler(callback);
            return handler;
        }
    }
}
