/*
 * Implemented by modules that take native events; returning true claims the event and stops
 * further dispatch.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

public interface JsEventReceiver {
    @UiThread
    boolean dispatchEvent(@NonNull String type, @Nullable Object... data);
}
