/*
 * Called once per import; a null result makes the registry log and skip the namespace.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.Nullable;

public interface JsBridgeModuleFactory {
    @Nullable JsBridgeModule createModule();
}
