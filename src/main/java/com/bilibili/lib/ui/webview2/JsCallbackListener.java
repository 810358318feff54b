/*
 * Lifecycle listener that is also told, by name, when a JavaScript callback succeeds or fails.
 */
package com.bilibili.lib.ui.webview2;

public interface JsCallbackListener extends WebLifecycle {
    void error(String name);

    void success(String name);
}
