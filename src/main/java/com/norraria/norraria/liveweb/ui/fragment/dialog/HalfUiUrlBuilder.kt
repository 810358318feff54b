/*
 * Builds a hybrid page URI for a half-screen dialog and picks the dialog config for one scene. The
 * constructor reads screen metrics, parses the hybrid_half_ui query parameter into configs keyed
 * by scene, then selects the config for the requested scene or a built-in default. buildUri copies
 * the original URI and appends theme parameters, and the selected config can force the background
 * theme to night.
 */
package com.norraria.norraria.liveweb.ui.fragment.dialog

import android.content.Context
import android.net.Uri
import app.player.DensityUtils
import app.player.HybridUriBuilder
import app.player.StatusBarUtils
import app.player.HybridThemeHelper
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

class HalfUiUrlBuilder(originUrl: String, scene: Int) : HybridUriBuilder(originUrl) {

    /**
     * 存在多套 HalfUi 配置
     * key 为 styleId , 可以理解为用户实际传入的 style 值
     * value 为構造出的 LiveWebDialogConfig
     */
    private val sceneConfigs = HashMap<Int, LiveWebDialogConfig>()

    /**
     * These fallbacks stay in place when no application is available; minSide becomes each
     * config's screenWidth and maxSide its screenHeight.
     */
    private var maxSide = 1920
    private var minSide = 1080

    private var statusBarHeight: Int = 48

    private var bizName: String? = null

    private var currentConfig: LiveWebDialogConfig? = null

    /**
     * Order matters: parseStyleConfig reads the screen metrics and bizName, and getConfig only
     * finds parsed entries once parsing has run. If parsing throws, configs registered before the
     * exception are kept.
     */
    init {
        loadScreenMetrics()
        bizName = originUri.getQueryParameter("hybrid_biz")
        try {
            parseHalfUiConfigs()
        } catch (e: Exception) {
            BLog.e(e.message.toString())
        }
        currentConfig = getConfig(scene)
    }

    /** 安全读取屏幕宽高与状态栏高度 */
    private fun loadScreenMetrics() {
        // Width and height are sorted into maxSide and minSide, so the values do not depend on the
        // current orientation.
        BiliContext.getApplication()?.let { app ->
            val w = DensityUtils.getScreenWidth(app)
            val h = DensityUtils.getScreenHeight(app)
            maxSide = maxOf(w, h)
            minSide = minOf(w, h)
            statusBarHeight = StatusBarUtils.getStatusBarHeight(app)
        }
    }

    /** 从 URL 解析 hybrid_half_ui 配置并注册到 sceneConfigs */
    private fun parseHalfUiConfigs() {
        // Entries are split on ';' and columns on ',', and trailing empty pieces are dropped, so
        // "3,3,100p,60p;" yields one entry with four columns.
        originUri.getQueryParameter("hybrid_half_ui")?.let { raw ->
            raw.split(";").dropLastWhile { it.isEmpty() }.forEach { item ->
                val cols = item.split(",").dropLastWhile { it.isEmpty() }
                // Entries with fewer than four columns are skipped. A later entry with the same
                // getScene() value replaces an earlier one.
                if (cols.size >= 4) {
                    val styleCfg = parseStyleConfig(cols)
                    sceneConfigs[styleCfg.getScene()] = styleCfg
                }
            }
        }
    }

    private fun parseStyleConfig(cols:List<String>) : LiveWebDialogConfig {
        // 逐项安全解析，解析失败记录日志并回退默认值
        val style_id = safeInvokeInt{cols[0].trim().toInt()} ?: 1
        val type_style = safeInvokeInt{cols[1].trim().toInt()} ?: 3
        val width = safeInvokeString{cols[2].trim()} ?: "100p"
        val height = safeInvokeString{cols[3].trim()} ?: "50p"
        val position = safeInvokeString{cols[4].trim()} ?: "0"
        val corner_radius = safeInvokeInt{cols[5].trim().toInt()} ?: 0
        val transparency = safeInvokeInt{cols[6].trim().toInt()} ?: 30
        val height_100P_dark = safeInvokeInt{cols[7].trim().toInt()} ?: 100
        val screen_version = safeInvokeInt{cols[8].trim().toInt()} ?: 0
        // Only background 1 turns closeableWhenTouchOutside off; a missing or other value keeps it on.
        val background = safeInvokeInt{cols[9].trim().toInt()} ?: 0

        return LiveWebDialogConfig(
            scene = style_id,
            mode = type_style,
            rawWidth = width,
            rawHeight = height,
            background = position,
            screenWidth = minSide,
            screenHeight = maxSide,
            showCloseIcon = corner_radius,
            statusBarHeight = statusBarHeight,
            biz = bizName,
            dim = transparency,
            webviewBgAlpha = height_100P_dark,
            cornerRadius = screen_version,
            closeableWhenTouchOutside = (background != 1)
        )
    }

    /**
     * Returning null instead of throwing lets each caller supply its own default with the elvis
     * operator.
     */
    private fun safeInvokeInt(block: () -> Int): Int? {
        return try {
            block()
        } catch (e: Exception) {
            BLog.e(e.message.toString())
            null
        }
    }

    private fun safeInvokeString(block: () -> String): String? {
        return try {
            block()
        } catch (e: Exception) {
            BLog.e(e.message.toString())
            null
        }
    }

    /**
     *
     * 试图获取指定场景的 config
     *
     * 不存在则构建默认 config
     */
    fun getConfig(scene: Int): LiveWebDialogConfig {
        // Parsed configs take priority. Otherwise scenes 1 and 3 get mode 3 at 100p by 67p, and
        // every other scene gets mode 2 at 50p by 100p. These defaults are not stored in
        // sceneConfigs.
        return sceneConfigs[scene] ?:
        if (scene == 3
                    || scene == 1){
            LiveWebDialogConfig(scene, 3, "100p", "67p", "0", minSide, maxSide, 0, statusBarHeight, null, 30, 100, closeableWhenTouchOutside = true)
        } else {
            LiveWebDialogConfig(scene, 2, "50p", "100p", "0", minSide, maxSide, 0, statusBarHeight, null, 30, 100, closeableWhenTouchOutside = true)
        }
    }

    public override fun buildUri(context: Context): Uri {
        val builder = originUri.buildUpon()

        appendThemeInfo(builder, context)

        return builder.build()
    }

    /**
     * 在主题信息中追加来自 config.background 的夜间主题配置
     */
    override fun appendThemeInfo(builder: Uri.Builder, context: Context): Uri.Builder {
        // A parameter already present in the original URL is left as given and not appended again.
        val queryParameterNames = originUri.getQueryParameterNames()
        if (!queryParameterNames.contains("foreground")) {
            builder.appendQueryParameter("foreground", HybridThemeHelper.getThemeColorName(context))
        }
        if (!queryParameterNames.contains("background")) {
            builder.appendQueryParameter("background", resolveTheme(context))
        }
        return builder
    }

    private fun resolveTheme(context: Context): String {
        currentConfig?.let {
            // The config's background comes from the fifth parsed column, and "1" forces night.
            // Any other value, or no config, defers to the app's night-theme state.
            if (it.getBackground() == "1") return "night"
        }
        return if (HybridThemeHelper.isNightTheme(context)) "night" else "white"
    }

    companion object
}
