package com.bilibili.bilienv

import android.app.Application
import com.bilibili.lib.router.Router

/**
 * The debug tools that the app registers at its start: link rows that open a tool's page and
 * switch rows that turn a setting on or off. The settings page lists them; the scheme interceptor
 * asks it, through [router], whether a link is one of them.
 */
class EnvModuleRegistry private constructor(private val items: List<EnvItem>) {

    val router: Router = Router.global()

    fun modules(): List<EnvItem> = items

    abstract class EnvItem(private val uri: String, private val description: String) {
        fun uri(): String = uri

        fun description(): String = description
    }

    class EnvLinkItem(uri: String, description: String) : EnvItem(uri, description)

    class EnvSwitchItem(uri: String, description: String, private val handler: EnvSwitchHandler) : EnvItem(uri, description) {
        fun handler(): EnvSwitchHandler = handler
    }

    companion object {
        private var registered: EnvModuleRegistry? = null

        /** Null until [register] has run. */
        @JvmStatic
        fun instance(): EnvModuleRegistry? = registered

        /** Replaces the tools registered before. */
        @JvmStatic
        fun register(app: Application, items: Array<EnvItem>) {
            registered = EnvModuleRegistry(items.toList())
        }
    }
}
