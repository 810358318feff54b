/*
 * Holds a card together with a numeric load state; the companion keeps the state constants and a
 * shared default.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class CardState {
    var state: Int = 0
    var card: FollowingCard<Any>? = null

    /**
     * Each new instance copies sState at construction, so changing sState affects only instances
     * created later.
     */
    init {
        state = sState
    }

    companion object {
        @JvmField
        var sState = -1

        @JvmField
        val TYPE_IDLE = 0
        @JvmField
        val TYPE_LOADING = 2
        @JvmField
        val TYPE_SUCCESS = 3
        @JvmField
        val TYPE_ERROR = 4
    }
}
