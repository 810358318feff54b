/*
 * Provides a JavaScript bridge module named "uper" with one method, getTags. The call's JSON
 * payload is passed as text to a TagsResultHandler, which returns it to the calling activity and
 * finishes that activity. UperJsBridgeProvider keeps the activity it was given and builds a new
 * handler and bridge on each createModule call.
 */
package com.bilibili.upper.contribute.up.web;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.JsBridgeHandler;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

public class UperJsBridge extends JsBridgeHandler<TagsResultHandler> {
    public UperJsBridge(@Nullable TagsResultHandler delegate) {
        super(delegate);
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject data, @Nullable String callback) throws JsBridgeException {
        // A method name the switch does not match is ignored without an error.
        switch (method) {
            case "getTags": {
                // With no payload an empty string is still delivered, so getTags always ends the
                // screen, with or without tags.
                String tags = "";
                if (data != null) {
                    tags = data.toString();
                }
                this.getDelegate().setResultTags(tags);
                break;
            }
        }
    }

    @Override
    @NonNull
    protected String[] getMethodNames() {
        return new String[]{"getTags",};
    }

    @Override
    @NonNull
    protected String getHandlerName() {
        return "uper";
    }

    public static final class UperJsBridgeProvider implements JsBridgeModuleFactoryV2 {
        private AppCompatActivity activity;

        public UperJsBridgeProvider(@NonNull AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public JsBridgeModuleV2 createModule() {
            return createBridge();
        }

        public UperJsBridge createBridge() {
            // Each module gets its own handler bound to the same activity.
            TagsResultHandler host = new TagsResultHandler(activity);
            return new UperJsBridge(host);
        }


    }
}
