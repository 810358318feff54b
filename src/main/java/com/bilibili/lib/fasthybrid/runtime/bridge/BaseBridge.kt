/*
 * Keeps a concurrent table from bridge method name to the `HybridAbility` that handles it, and
 * looks callers up by name. `loadPackage` lets the subclass register its abilities and then, if
 * exporting, adds a CanIUse ability built from a copy of the table. `addAbilities` and
 * `removeAbilities` work per method name, and `release` empties the table.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.support.annotation.CallSuper
import com.bilibili.lib.fasthybrid.ability.CanIUseAbility
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import java.util.concurrent.ConcurrentHashMap

abstract class BaseBridge(protected val runtime: Runtime<*>) {

    /**
     * 方法名和对应的HybridAbility
     */
    private val abilities = ConcurrentHashMap<String, HybridAbility>()

    /**
     * Subclasses return false to skip creating and registering the CanIUse ability in
     * `loadPackage`.
     */
    open fun shouldExport() = true

    /**
     * 加载业务方向的能力
     */
    abstract fun initAbilities(packageInfo: AppPackageInfo)

    /**
     * 加载包内能力，需要导出时再注册一个基于当前能力表的CanIUseAbility
     */
    fun loadPackage(packageInfo: AppPackageInfo) {
        // The CanIUse ability is created before `initAbilities` runs but filled afterwards; the
        // `!!` below depends on `shouldExport` returning the same value both times.
        val canIUseAbility = if (shouldExport()) {
            CanIUseAbility(packageInfo.appInfo)
        } else {
            null
        }
        initAbilities(packageInfo)
        if (shouldExport()) {
            // A `HashMap` copy taken after `initAbilities`, so CanIUse sees the table as it stands
            // then and not the CanIUse ability's own names added next.
            canIUseAbility!!.setAbilities(HashMap(abilities))
            addAbilities(canIUseAbility)
        }
    }

    fun addAbilities(vararg abilities: HybridAbility) {
        abilities.forEach {
            val methodNames = it.getMethodNames()
            methodNames.forEach { name ->
                if (this.abilities.put(name, it) != null) {
                    SmallAppReporter.reportEvent("launchApp",
                            "importAbility",
                            msg = "Duplicated method import funcName: $name")
                }
            }
        }
    }

    /**
     * Removes by method name only; other names exported by the same ability stay registered, and
     * unknown names are ignored.
     */
    fun removeAbilities(vararg names: String) {
        names.forEach {
            abilities.remove(it)
        }
    }

    /**
     * Returns null for names never registered, removed, or cleared by `release`.
     */
    fun getAbility(methodName: String) = abilities[methodName]

    @CallSuper
    open fun release() {
        for (x in abilities.entries) {
            if (!x.value.isEnabled()) {
                x.value.release()
            }
        }
        // After clearing, every lookup returns null until abilities are loaded again.
        abilities.clear()
    }
}
