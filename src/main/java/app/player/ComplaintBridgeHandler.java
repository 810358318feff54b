/*
 * Serves one JS bridge method, complaintResult, under the handler name BiliJsBridgeCallHandlerCM.
 * When the page reports a positive integer result, the handler sends an
 * AdActionReceiver.callbackAction broadcast through the context of its delegate.
 * ComplaintHandlerProvider builds handlers for the bridge registry, passing the same host to each.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

/**
 * JS bridge handler for complaint results; a positive result is announced by broadcast.
 */
public class ComplaintBridgeHandler extends JsBridgeHandler<ComplaintBridgeHandler.JsHostCallback> {

    public ComplaintBridgeHandler(@Nullable JsHostCallback delegate) {
        super(delegate);
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException {
        switch (method) {
            case "complaintResult":
                this.handleComplaintResult(params);
                break;
            default:
                break;
        }
    }

    @Override
    protected @NonNull
    String[] getMethodNames() {
        // These names must match the cases in handleMethod; any other method name reaching
        // handleMethod does nothing.
        return new String[]{"complaintResult"};
    }

    private void handleComplaintResult(JSONObject params) {
        // Only a positive integer sends the broadcast: {"result":1} sends it, while 0, a negative
        // value or a missing key do not. A value that cannot convert to an integer throws, and the
        // catch swallows it.
        if (params != null && params.containsKey("result")) {
            try {
                Integer result = params.getInteger("result");
                if (result != null && result > 0) {
                    // The delegate must be an ActivityContextHolder; a delegate of another type
                    // makes the cast throw, which the catch swallows. Once onPageReady has cleared
                    // the holder, getContext is null and no broadcast is sent.
                    ActivityContextHolder holder = (ActivityContextHolder) this.getDelegate();
                    if (holder != null && holder.getContext() != null) {
                        Context context = holder.getContext();
                        Intent intent = new Intent();
                        intent.setAction(AdActionReceiver.callbackAction);
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    protected @NonNull
    String getHandlerName() {
        return "BiliJsBridgeCallHandlerCM";
    }

    public final static class ComplaintHandlerProvider implements JsBridgeModuleFactoryV2 {
        @Nullable
        private JsHostCallback host;
        @Nullable
        private ComplaintBridgeHandler handler;

        public ComplaintHandlerProvider(@Nullable JsHostCallback host) {
            this.host = host;
        }

        @Override
        public JsBridgeModuleV2 createModule() {
            // Each call builds a new handler for the same host and stores the latest one.
            return this.handler = new ComplaintBridgeHandler(this.host);
        }
    }


    public interface JsHostCallback extends JsHost {

    }
}
