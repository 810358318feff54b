/*
 * Carries one parsed widget action to its handler, with the hybrid context held weakly so a
 * pending action does not keep the context alive.
 */
package com.bilibili.lib.fasthybrid.uimodule

import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import java.lang.ref.WeakReference

data class ActionBundle(
    val hybridContextRef: WeakReference<HybridContext>,
    val action: WidgetAction<*>,
    val eventCallback: (Any) -> Unit, // jsonObject
    val packageInfo: AppPackageInfo
)
