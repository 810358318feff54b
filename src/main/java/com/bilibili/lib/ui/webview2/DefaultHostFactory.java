/*
 * Fallback host source used by the registry's default HostFactory; create ignores both arguments
 * and returns null, so no container handler is produced.
 */
package com.bilibili.lib.ui.webview2;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class DefaultHostFactory {

    @Nullable
    public static WebContainerHandler create(WebBridgeRegistry.HostFactory factory, AppCompatActivity activity) {
        return null;
    }
}
