/*
 * Runtimes a route may target; Builder defaults to NATIVE and WEB.
 */
package com.bilibili.lib.blrouter

enum class Runtime {
    NATIVE, WEB, MINI, FLUTTER;
}
