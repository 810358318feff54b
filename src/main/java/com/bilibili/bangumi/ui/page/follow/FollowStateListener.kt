/*
 * Callback reporting that the season with seasonId became followed or unfollowed.
 */
package com.bilibili.bangumi.ui.page.follow

interface FollowListener {
    fun onFollowStateChanged(follow: Boolean, seasonId: Long)
}
