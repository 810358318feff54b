package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web engine SDK's (Tencent TBS, which no registry serves) value callback. It
 * is the system one, so one callback serves either engine.
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
