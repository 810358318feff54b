/*
 * Fallback extension source for the registry; create ignores its factory argument and returns
 * null.
 */
package com.bilibili.lib.ui.webview2;

import android.support.annotation.Nullable;

public abstract class DefaultExtensionFactory {

    @Nullable
    public static JsCallbackListener create(WebBridgeRegistry.ExtensionFactory factory) {
        return null;
    }
}
