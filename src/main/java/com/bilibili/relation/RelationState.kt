/*
 * Immutable snapshot of one user's follow request: its status, the user id, the relation, an
 * optional error and the action code.
 */
package com.bilibili.relation

import com.bilibili.lib.arch.lifecycle.Status

class RelationState private constructor(
    val status: Status,
    val mid: Long,
    /**
     * 当前的关注状态
     */
    val currentState: Boolean,
    val error: Throwable? = null,
    /**
     * 当前正在执行的操作，1-关注 2-取消
     */
    val action: Int
) {
    /**
     * Each factory fixes the status, and only createError sets error, so loading and success
     * states always have a null error.
     */
    companion object {
        @JvmStatic
        fun createLoading(mid: Long, currentState: Boolean, action: Int): RelationState {
            return RelationState(Status.LOADING, mid, currentState, action = action)
        }

        @JvmStatic
        fun createSuccess(mid: Long, currentState: Boolean, action: Int): RelationState {
            return RelationState(Status.SUCCESS, mid, currentState, action = action)
        }

        @JvmStatic
        fun createError(error: Throwable?, mid: Long, currentState: Boolean, action: Int): RelationState {
            return RelationState(Status.ERROR, mid, currentState, error, action)
        }
    }

}
