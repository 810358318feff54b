/*
 * Binds each access mode to a page tab, adapter key and page name. Only SPACE disables refresh.
 */
package com.bilibili.bplus.followingcard.constant

/**
 *
 * 业务访问方式
 */
enum class BusinessAccess(var pageTab: Int, var adapterKey: Int, var page: String, var supportRefresh: Boolean = true) {
    SPACE(12, 1, "space-dt", false),

    SPACE_FOR_GAME(30, 33, "game-follow-dt")
}
