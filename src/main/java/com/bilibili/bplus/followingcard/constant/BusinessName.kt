/*
 * Lists business names, each keyed by the string callers resolve against.
 */
package com.bilibili.bplus.followingcard.constant

/**
 *
 * 业务名
 */
enum class BusinessName(val fromKey: String) {
    GAME("game")
}
