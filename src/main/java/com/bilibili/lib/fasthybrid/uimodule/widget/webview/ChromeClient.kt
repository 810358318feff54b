/*
 * Mirrors WebView loading progress on a progress bar, passes page titles to the hybrid context,
 * and injects an iframe-reporting script. onProgressChanged updates the bar and feeds
 * loadingSubject. The init pipeline maps each value to whether it is above 60, and
 * distinctUntilChanged lets it react only when that flag flips, running the script on each flip to
 * true. The subscription lasts until the webview is detached.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.webview

import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.fasthybrid.utils.onDetached
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import rx.subjects.PublishSubject
import tv.danmaku.android.log.BLog

class ChromeClient(
    private val webview: WebView,
    private val progressBar: ProgressBar,
    private val hybridContext: HybridContext
) : WebChromeClient() {

    /**
     * Carries raw progress values, 0 to 100, from onProgressChanged into the init pipeline.
     */
    private val loadingSubject = PublishSubject.create<Int>()

    init {
        // Once loading passes 60%, inject a script that reports iframe sources to the bridge
        val subscription = loadingSubject.asObservable().map { it > 60 }
            .distinctUntilChanged()
            .subscribeLogged("inject_iframe_detect_subj") {
                if (it) {
                    BLog.d("fastHybrid", "inject_iframe_detect_subj")
                    // The script watches the whole document for added iframes and changed src
                    // attributes, and also scans the iframes already present, both at once and on
                    // DOMContentLoaded. It posts each src as JSON with api "iframeSrc",
                    // options.src and callbackId to window.__SmallApp.postMessage, the same shape
                    // NativeBridge2.postMessage parses.
                    webview.runScript("\n(function () {\n    var observer = new MutationObserver(function (mutations) {\n        mutations.forEach(function (mutation) {\n            for (var i = 0; i < mutation.addedNodes.length; i++) {\n                var element = mutation.addedNodes[i];\n                if (element instanceof HTMLIFrameElement && element.src) {\n                    console.log(\"iframeSrc postMessage\");\n                    window.__SmallApp.postMessage(JSON.stringify({\n                        api: 'iframeSrc',\n                        options: {\n                            src: element.src\n                        },\n                        callbackId: 'iframeSrc'\n                    }));\n                }\n            }\n\n            if (mutation.target instanceof HTMLIFrameElement && mutation.attributeName === 'src') {\n                console.log(\"iframeSrc postMessage\");\n                window.__SmallApp.postMessage(JSON.stringify({\n                    api: 'iframeSrc',\n                    options: {\n                        src: mutation.target.src\n                    },\n                    callbackId: 'iframeSrc'\n                }));\n            }\n        });\n    });\n    console.log(document, document.documentElement);\n    observer.observe(document, {\n        attributes: true,\n        attributeOldValue: true,\n        childList: true,\n        subtree: true\n    });\n\n    function solveIframe() {\n        var iframes = document.querySelectorAll('iframe');\n        for (var i = 0; i < iframes.length; i++) {\n            console.log(\"iframeSrc postMessage\");\n            window.__SmallApp.postMessage(JSON.stringify({\n                api: 'iframeSrc',\n                options: {\n                    src: iframes[i].src\n                },\n                callbackId: 'iframeSrc'\n            }));\n        }\n    }\n\n    document.addEventListener('DOMContentLoaded', solveIframe);\n    solveIframe();\n})();\n                "
                    )
                }
            }
        // Ties the subscription to the webview's attachment, so the pipeline stops running scripts
        // once the view is detached.
        webview.onDetached { subscription.unsubscribe() }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        BLog.d("fastHybrid", "new progress: $newProgress")
        // The animated setProgress overload exists only from API 24, so older devices set the
        // plain property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(newProgress, true)
        } else {
            progressBar.progress = newProgress
        }
        // Every value is pushed, including repeats, and the pipeline removes duplicates.
        loadingSubject.onNext(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Null or empty titles leave the current title in place.
        if (!title.isNullOrEmpty()) {
            hybridContext.setTitle(title)
        }
    }

    companion object
}
