/*
 * Forwards each setting call to one of two underlying settings objects, either the Android
 * WebSettings or the Tencent X5 WebSettings, depending on which constructor built the instance.
 * The isTencent flag is fixed at construction and decides every branch. Only the matching field is
 * ever assigned, so the non-null assertions hold while the flag and the field stay paired. Values
 * such as cache and mixed-content modes pass through unchanged, so callers must supply constants
 * that the chosen engine accepts.
 */
package com.bilibili.app.comm.hybrid

/**
 * Wrap the system `android.webkit.WebSettings` and the [com.tencent.smtt.sdk.WebSettings]
 * to provide a simple interface for [BiliWebView].
 */
class BiliWebSettings {
    /**
     * Non-null only when built from Android settings; stays null for a Tencent instance, and
     * tencentSettings mirrors this the other way round.
     */
    private var systemSettings: android.webkit.WebSettings? = null

    private var tencentSettings: com.tencent.smtt.sdk.WebSettings? = null
    /**
     * Set once in each constructor and read by every method to pick the target. It must agree with
     * whichever settings field was assigned.
     */
    private val isTencent: Boolean

    constructor(webSettings: android.webkit.WebSettings) {
        systemSettings = webSettings
        isTencent = false
    }

    constructor(webSettings: com.tencent.smtt.sdk.WebSettings) {
        tencentSettings = webSettings
        isTencent = true
    }

    fun setJavaScriptEnabled(flag: Boolean) {
        if (isTencent) {
            tencentSettings!!.javaScriptEnabled = flag
        } else {
            systemSettings!!.javaScriptEnabled = flag
        }
    }

    fun setAllowFileAccess(allow: Boolean) {
        if (isTencent) {
            tencentSettings!!.allowFileAccess = allow
        } else {
            systemSettings!!.allowFileAccess = allow
        }
    }

    fun setSupportZoom(support: Boolean) {
        if (isTencent) {
            tencentSettings!!.setSupportZoom(support)
        } else {
            systemSettings!!.setSupportZoom(support)
        }
    }

    fun setBuiltInZoomControls(enabled: Boolean) {
        if (isTencent) {
            tencentSettings!!.builtInZoomControls = enabled
        } else {
            systemSettings!!.builtInZoomControls = enabled
        }
    }

    fun setUseWideViewPort(use: Boolean) {
        if (isTencent) {
            tencentSettings!!.useWideViewPort = use
        } else {
            systemSettings!!.useWideViewPort = use
        }
    }

    fun setLoadWithOverviewMode(overview: Boolean) {
        if (isTencent) {
            tencentSettings!!.loadWithOverviewMode = overview
        } else {
            systemSettings!!.loadWithOverviewMode = overview
        }
    }

    fun setDatabaseEnabled(flag: Boolean) {
        if (isTencent) {
            tencentSettings!!.databaseEnabled = flag
        } else {
            systemSettings!!.databaseEnabled = flag
        }
    }

    /**
     * The Tencent settings are set through a setter method, while the Android settings use the
     * property form. Both receive the same string, null included.
     */
    fun setDatabasePath(databasePath: String?) {
        if (isTencent) {
            tencentSettings!!.setDatabasePath(databasePath)
        } else {
            systemSettings!!.databasePath = databasePath
        }
    }

    fun setDomStorageEnabled(flag: Boolean) {
        if (isTencent) {
            tencentSettings!!.domStorageEnabled = flag
        } else {
            systemSettings!!.domStorageEnabled = flag
        }
    }

    fun setAllowUniversalAccessFromFileURLs(flag: Boolean) {
        if (isTencent) {
            tencentSettings!!.allowUniversalAccessFromFileURLs = flag
        } else {
            systemSettings!!.allowUniversalAccessFromFileURLs = flag
        }
    }

    fun setAllowFileAccessFromFileURLs(flag: Boolean) {
        if (isTencent) {
            tencentSettings!!.allowFileAccessFromFileURLs = flag
        } else {
            systemSettings!!.allowFileAccessFromFileURLs = flag
        }
    }

    /**
     * The mode integer is handed over as is, with no check that the engine defines it.
     */
    fun setCacheMode(mode: Int) {
        if (isTencent) {
            tencentSettings!!.cacheMode = mode
        } else {
            systemSettings!!.cacheMode = mode
        }
    }

    fun setUserAgentString(agent: String?) {
        if (isTencent) {
            tencentSettings!!.userAgentString = agent
        } else {
            systemSettings!!.userAgentString = agent
        }
    }

    /**
     * Read from the active engine on every access, so it reflects any agent set through
     * setUserAgentString or directly on the same settings object.
     */
    val userAgentString: String?
        get() = if (isTencent) {
            tencentSettings!!.userAgentString
        } else {
            systemSettings!!.userAgentString
        }

    fun setDisplayZoomControls(enabled: Boolean) {
        if (isTencent) {
            tencentSettings!!.displayZoomControls = enabled
        } else {
            systemSettings!!.displayZoomControls = enabled
        }
    }

    fun setMixedContentMode(mode: Int) {
        if (isTencent) {
            tencentSettings!!.mixedContentMode = mode
        } else {
            systemSettings!!.mixedContentMode = mode
        }
    }

    companion object
}
