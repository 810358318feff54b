/*
 * Keeps one spare SmallAppWebView ready so a mini app page can start without waiting for WebView
 * creation. init builds the first spare, and obtainWebView hands it out, retargeting its base path
 * if needed, or else builds a view on the spot. Once the handed-out view is attached, an idle
 * handler builds the next spare. All state lives in this object, and the methods are marked for
 * the main thread.
 */
package com.bilibili.lib.fasthybrid.runtime

import android.content.Context
import android.os.Looper
import android.support.annotation.MainThread
import app.player.ErrorReporter2
import app.player.TimeLog
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.render.x5.SmallAppWebView
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.fasthybrid.utils.onAttached
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 管理小程序webview的实例和复用
 * 与[SmallAppWebView]强绑定，如果更换小程序渲染组件，此类需要适配
 */
object WebViewPreloader {
  /**
   * Guards init so that only the first call stores the context and creates a WebView.
   */
  private val initialized = AtomicBoolean(false)
  private lateinit var context: Context
  /**
   * The spare view; it is null once handed out or when creation failed.
   */
  private var webView: SmallAppWebView? = null
  private var baseScriptInfo: BaseScriptInfo? = null

  //预初始化WebView
  @MainThread
  fun init(context: Context, baseScriptInfo: BaseScriptInfo): Boolean {
    if (initialized.compareAndSet(false, true)) {
      this.context = context.applicationContext
      this.baseScriptInfo = baseScriptInfo
      webView = WebViewFactory.createWebView(this.context, baseScriptInfo)
      return webView != null
    }
    // Later calls report true even if the first creation failed.
    return true
  }

  /**
   * 1.如果baseScriptInfo没变化，直接复用预创建的WebView
   * 2.如果base变化，复用需要RunScript更改base
   */
  @MainThread
  fun obtainWebView(baseScriptInfo: BaseScriptInfo): SmallAppWebView {
    var reuseWebView = webView
    SmallAppReporter.reportSuccessRate("webviewPreload", reuseWebView != null)
    if (reuseWebView != null) {
      // The spare was loaded with another base path, so its base href is rewritten or a base tag
      // is added, and rootPath is updated.
      if (baseScriptInfo != this.baseScriptInfo) {
        reuseWebView.runScript("""
            (function() {
            var baseArray = document.getElementsByTagName('base');
            var foundBase = null;
            if (baseArray.length > 0) {
                baseArray[0].href="file://${baseScriptInfo.basePath}"
            } else {
                var basePath = "file://${baseScriptInfo.basePath}";
                var base = document.createElement("base");
                base.setAttribute("href", basePath);
                document.getElementsByTagName('head')[0].appendChild(base);
            }
            })();
                    """.trimIndent())
        reuseWebView.rootPath = baseScriptInfo.rootPath
      }
      this.baseScriptInfo = baseScriptInfo
      // Clearing the slot keeps the same view from being handed out twice.
      webView = null
    } else {
      this.baseScriptInfo = baseScriptInfo
      // This needs init to have set the context first; a failed creation throws
      // IllegalStateException.
      reuseWebView = WebViewFactory.createWebView(context, baseScriptInfo)
      reuseWebView ?: error("can not create webview, some invalid rom")
    }
    reuseWebView.onAttached {
      // Returning false removes the handler after one run, and it refills the slot only if it is
      // still empty, using the latest base script info.
      Looper.myQueue().addIdleHandler {
        // 空闲时预创建下一个WebView
        if (this.webView == null) {
          this.webView = WebViewFactory.createWebView(context, this.baseScriptInfo!!)
        }
        false
      }
    }
    return reuseWebView
  }

  private object WebViewFactory {
    fun createWebView(context: Context, baseInfo: BaseScriptInfo): SmallAppWebView? {
      val timeLog = TimeLog("time_trace", "createWebView")
      // Construction failures are reported and turned into null.
      val webView = try {
        SmallAppWebView(context)
      } catch (e: Throwable) {
        ErrorReporter2.report(e)
        SmallAppReporter.reportException(e, "fastHybrid_createWebView")
        null
      }
      if (webView != null) {
        timeLog.addSplitWithHash(webView.hashCode(), "newWebView")
        webView.rootPath = baseInfo.rootPath
        webView.loadBase(baseInfo.basePath)
        timeLog.addSplit("loadBase")
      }
      return webView
    }

  }
}
