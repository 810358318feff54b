/*
 * Lets a view rerun a follow request when handleFollowError receives API code 22006.
 */
package com.bilibili.bplus.followingcard.net

interface ErrorRetryListener {
    fun retry()
}
