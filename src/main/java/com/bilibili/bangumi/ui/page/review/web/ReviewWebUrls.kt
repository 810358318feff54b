/*
 * Builds review page URLs from a fixed base, adds query flags to them, and queues URLs for WebView
 * preloading through WebViewPreloadService. Callers queue URLs with addPreloadUrl or
 * addReviewPreloadUrl, then call preloadPendingUrls. That call registers the base prefix once and
 * sends the last five queued URLs in one service intent. The registered flag and the pending list
 * are shared object state across all callers.
 */
package com.bilibili.bangumi.ui.page.review.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.player.BangumiHelper
import com.bilibili.preload.WebViewPreloadService

object ReviewWebUrls {
    private var preloadRegistered = false
    private const val baseUrl = "https://bangumi.bilibili.com/review/media/"

    /**
     * hybrid网页地址
     * @param mediaId
     * @param reviewId
     */
    @JvmStatic
    fun buildLongReviewUrl(mediaId: Int, reviewId: Int): String {
        // Example: mediaId 12 and reviewId 34 give the base followed by "12/long/34", with no
        // query string added here.
        return "$baseUrl$mediaId/long/$reviewId"
    }

    /**
     * 长评外露链接
     * @param context
     * @param mediaId
     * @param reviewId
     */
    @JvmStatic
    fun buildReviewUrl(context: Context, mediaId: Int, reviewId: Int): String {
        return appendNightMode(context, buildLongReviewUrl(mediaId, reviewId))
    }

    /**
     * 标记这个url来自h5
     */
    @JvmStatic
    fun appendH5Flag(url: String): String {
        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("url_from_h5", "1")
                .build()
                .toString()
    }

    /**
     * 添加夜间模式
     */
    @JvmStatic
    fun appendNightMode(context: Context, url: String): String {
        val isDarkTheme = BangumiHelper.isDarkTheme(context)
        // appendQueryParameter adds a parameter rather than replacing one, so calling this twice
        // on the same URL yields two night parameters.
        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("night", if (isDarkTheme) "1" else "0")
                .build()
                .toString()
    }

    /**
     * 注册url前缀，客户端初始化只执行一次
     */
    private fun registerPreloadPrefix(context: Context) {
        if (!preloadRegistered) {
            // The flag is set before the attempt, so registration is tried at most once even if
            // startService throws.
            preloadRegistered = true
            try {
                val intent = Intent(context, WebViewPreloadService::class.java)
                intent.putExtra("extra_key_url_prefix", baseUrl)
                intent.putExtra("extra_key_webview_class", ReviewWebPage::class.java)
                intent.action = "action_register_url"
                context.startService(intent)
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Filled by addPreloadUrl and emptied by each preloadPendingUrls call; duplicate URLs are
     * kept.
     */
    private val pendingUrls = ArrayList<String>()

    @JvmStatic
    fun addPreloadUrl(url: String) {
        pendingUrls.add(url)
    }

    /**
     * 添加准备预加载的url
     * @param context
     * @param mediaId
     * @param reviewId
     */
    @JvmStatic
    fun addReviewPreloadUrl(context: Context, mediaId: Int, reviewId: Int) {
        addPreloadUrl(buildReviewUrl(context, mediaId, reviewId))
    }

    /**
     * 触发预加载时机
     *
     * @param context
     */
    @JvmStatic
    fun preloadPendingUrls(context: Context) {
        if (!preloadRegistered) {
            registerPreloadPrefix(context)
        }
        // Example: with seven queued URLs, the 3rd through 7th are sent and the first two are
        // dropped by the clear; with none queued, an empty list is still sent.
        val urls = ArrayList<String>(5)
        // 只保留5个url
        urls.addAll(pendingUrls.takeLast(5))
        // 清空
        pendingUrls.clear()
        // Service start failures are swallowed, and the queue is already cleared by then, so those
        // URLs are not retried.
        try {
            val preloadIntent = Intent(context, WebViewPreloadService::class.java)
            preloadIntent.action = "action_preload_by_urls"
            preloadIntent.putStringArrayListExtra("extra_key_url_list", urls)
            context.startService(preloadIntent)
        } catch (ignore: Exception) {
        }
    }
}
