package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web engine SDK's (Tencent TBS) download listener: the system one, to which
 * the stand-in WebView hands it.
 */
public interface DownloadListener extends android.webkit.DownloadListener {
}
