/*
 * Receives relation states that are newly loading, succeeded or failed, grouped by user id.
 */
package com.bilibili.relation

interface RelationListener {
    fun onLoading(loadingStates: Map<Long, RelationState>)

    fun onSuccess(successStates: Map<Long, RelationState>)

    fun onError(errorStates: Map<Long, RelationState>)
}
