/*
 * Process-wide holder for the Application, which ColumnAppInitializer fills in during startup.
 */
package com.bilibili.column.base

import android.app.Application

class ColumnApplication private constructor() {
    /**
     * Stays null until onInitialize has run.
     */
    var application: Application? = null

    companion object {

        @JvmStatic
        val instance: ColumnApplication by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ColumnApplication() }
    }
}
