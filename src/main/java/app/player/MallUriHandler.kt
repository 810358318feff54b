/*
 * Decides whether a URI belongs to the mall and turns it into an Intent. App-scheme URIs go
 * straight to resolveIntent. HTTP URIs on the mall or show host are first rewritten by
 * MallUrlResolver into app-scheme form and then take the same path. The exception is mall mini app
 * and mini game paths, which are handed to the small-app router instead. resolveIntent returns the
 * teenager mode screen instead of routing when the teenager-mode mall setting is 1.
 */
package app.player

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bilibili.lib.router.Router
import com.bilibili.teenagersmode.ui.TeenagersModeActivity
import com.mall.base.context.MallUrlResolver

/**
 * @Describe [MallUriHandler]处理应用协议和HTTP协议中携带mall相关地址的逻辑
 */

object MallUriHandler {
    private var mallWebHost = "mall.shop.example"
    private var showWebHost = "show.shop.example"
    private var resolveUriAction = "action://mall/resolve-uri"
    private var uriQueryKey = "uri"

    private var bilibiliScheme = "bilibili"
    private var mallAppHost = "mall"

    private var miniAppPathSegment = "miniapp"
    private var miniGamePathSegment = "minigame"

    private var smallAppTransformAction = "bilibili://smallapp/transformUrl"

    /**
     * 青少年模式中控制 mall 业务的 key
     */
    private var mallConfigKey = "mall"

    /**
     * 是否是应用协议的 mall 地址
     */
    fun isMallUri(uri: Uri): Boolean {
        return bilibiliScheme == uri.scheme && mallAppHost == uri.host
    }

    /**
     * 解析应用协议的 mall 地址
     */
    fun resolveIntent(context: Context, uri: Uri): Intent? {
        return if (isMallSwitchOn()) {
            // With the switch on, any mall URI opens the teenager mode screen, created with
            // argument 1, instead of its target.
            val intent = TeenagersModeActivity.createIntent(context, 1)
            // An Application context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Application) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent
        } else {
            // Otherwise the router runs the resolve action with the original URI string as the
            // "uri" extra, and its result is cast to a nullable Intent.
            Router.global().with(context)
                    .withExtra(uriQueryKey, uri.toString())
                    .open(resolveUriAction) as Intent?
        }
    }

    /**
     * 是否是 mall 或 show 的 HTTP 地址
     */
    fun isMallOrShowUri(uri: Uri): Boolean {
        return ((mallWebHost == uri.host) || (showWebHost == uri.host))
    }

    /**
     * 解析 mall 或 show 的 HTTP 地址
     */
    fun resolveHttpIntent(context: Context, uri: Uri): Intent? {
        return when (uri.host) {
            mallWebHost -> {
                val pathSegments = uri.pathSegments
                if (pathSegments?.getOrNull(0) == miniAppPathSegment
                    || pathSegments?.getOrNull(0) == miniGamePathSegment
                ) {
                    resolveMallHttpUrl(context, uri)
                } else {
                    resolveMallWebUrl(context, uri)
                }
            }
            showWebHost -> resolveShowWebUrl(context, uri)
            else -> null
        }
    }

    /**
     * 解析 mall 的 HTTP 地址
     */
    fun resolveMallWebUrl(context: Context, uri: Uri): Intent? {
        val realUri = Uri.parse(MallUrlResolver.toMallUrl(uri.toString()))
        return resolveIntent(context, realUri)
    }

    /**
     * 解析 show 的 HTTP 地址
     */
    fun resolveShowWebUrl(context: Context, uri: Uri): Intent? {
        val realUri = Uri.parse(MallUrlResolver.convertShowUrl(uri.toString()))
        return resolveIntent(context, realUri)
    }

    /**
     * 解析 mall 小程序、小游戏的 HTTP 地址
     */
    fun resolveMallHttpUrl(context: Context, uri: Uri): Intent? {
        // This path reaches the router without the teenager-mode check done in resolveIntent.
        return Router.global().with(context)
                .withExtra("mallHttpUrl", uri.toString())
                .open(smallAppTransformAction) as Intent?
    }

    /**
     * 是否在青少年模式下限制 mall 业务（值为 1 时限制）
     */
    private fun isMallSwitchOn(): Boolean {
        // hasKey is checked first, so a missing key yields false and mall routing proceeds.
        return TeenagerModeManager.getInstance().hasKey(mallConfigKey) && TeenagerModeManager.getInstance()
                .getInt(mallConfigKey) == 1
    }
}
