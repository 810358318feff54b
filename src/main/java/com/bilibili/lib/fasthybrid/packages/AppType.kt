package com.bilibili.lib.fasthybrid.packages

/**
 * Reordering constants changes their ordinals and anything that relies on them.
 */
enum class AppType {
    // 小程序
    NormalApp,

    // 内部应用
    InnerApp,

    // 游戏
    GameApp
}
