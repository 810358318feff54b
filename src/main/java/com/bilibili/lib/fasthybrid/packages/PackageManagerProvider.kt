package com.bilibili.lib.fasthybrid.packages

import android.content.Context
import com.bilibili.lib.fasthybrid.packages.game.GamePackageLoader

/** Where a runtime gets its packages: the apps' (AppPackageLoader) and the games' (GamePackageLoader). */
object PackageManagerProvider {
    private var context: Context? = null

    val appBaseSource: PackageProvider get() = AppPackageLoader
    val gameBaseSource: PackageProvider get() = GamePackageLoader

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
