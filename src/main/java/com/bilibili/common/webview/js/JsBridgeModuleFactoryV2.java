/*
 * Called once per V2 import; if it returns null, the V2 registry logs and skips the namespace.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.Nullable;

public interface JsBridgeModuleFactoryV2 {
    @Nullable JsBridgeModuleV2 createModule();
}
