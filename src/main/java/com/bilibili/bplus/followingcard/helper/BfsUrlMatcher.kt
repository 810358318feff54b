/*
 * Checks whether a picture URL contains a match for a regex read from remote config under
 * bfs_domain_prefix, falling back to a built-in pattern.
 */
package com.bilibili.bplus.followingcard.helper

import app.player.RemoteConfig
import java.util.regex.Pattern

/**
 * URL匹配类
 * */
object BfsUrlMatcher {

    private fun getBfsDomainPrefix(): String {
        return RemoteConfig.getInstance().getString("bfs_domain_prefix", ".*.images.example/bfs/")?: ".*.images.example/bfs/"
    }

    fun matchesBfsUrl(picUrl: String): Boolean {
        val matcher = Pattern.compile(getBfsDomainPrefix()).matcher(picUrl)
        return matcher.find()
    }
}
