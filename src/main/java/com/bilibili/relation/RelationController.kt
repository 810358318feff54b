/*
 * Sends follow and unfollow requests and publishes each user's request state to a lifecycle-bound
 * listener. Every change goes through pushState, which stamps the entry with a rising version and
 * republishes the whole map. RelationStateObserver then forwards only the entries newer than the
 * ones it last delivered. A second request for a user whose request is still loading is not sent;
 * its loading state is republished instead.
 */
package com.bilibili.relation

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.bilibili.api.BiliApiException
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.arch.lifecycle.Status
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceGenerator
import com.bilibili.relation.api.RelationService
import java.util.TreeMap

class RelationController(
    private val from: Int,
    lifecycleOwner: LifecycleOwner,
    observer: RelationListener
) {
    private var version: Int = 0
    /**
     * Keyed by user id; holds the latest state for each user, paired with the version it was
     * pushed at.
     */
    private val states = TreeMap<Long, Pair<RelationState, Int>>()
    private val liveStates = MutableLiveData<Map<Long, Pair<RelationState, Int>>>()

    init {
        liveStates.observe(lifecycleOwner, RelationStateObserver(observer))
    }


    private fun getService(): RelationService {
        return ServiceGenerator.createService(RelationService::class.java)
    }

    fun changeRelation(context: Context, mid: Long, unfollow: Boolean) {
        val state = states[mid]
        // While a request for this user is pending, the same state is pushed again under a new
        // version so listeners hear it again, and no request is sent.
        if (null != state && state.first.status == Status.LOADING) {
            pushState(state.first)
            return
        }

        // Action code 1 follows and 2 unfollows, matching the action field of RelationState.
        val action = if (unfollow) 2 else 1
        // The loading state carries the relation before the change, so unfollowing starts from
        // followed (true).
        pushState(RelationState.createLoading(mid, unfollow, action))
        getService().changeRelation(getAccountKey(context), mid, action, from).enqueue(object : ApiCallback<Void>() {
            override fun isCancel(): Boolean {
                return false
            }

            override fun onSuccess(data: Void?) {
                // On success the relation is the reverse of the starting one, so a follow ends as
                // true.
                pushState(RelationState.createSuccess(mid, !unfollow, action))
                onUpdated(mid)
            }

            override fun onError(throwable: Throwable?) {
                // A null throwable is replaced by a new BiliApiException, so error states from
                // this path carry an error.
                pushState(RelationState.createError(throwable ?: BiliApiException(), mid, unfollow, action))
                onUpdated(mid)
            }

        })
    }

    private fun onUpdated(mid: Long) {

    }

    private fun pushState(state: RelationState) {
        // The version rises by one per push, starting at 1, so the observer can tell new entries
        // from ones it already dispatched.
        version += 1
        states.put(state.mid, Pair(state, version))
        liveStates.value = states
    }

    fun follow(context: Context, mid: Long) {
        changeRelation(context, mid, false)
    }

    fun unfollow(context: Context, mid: Long) {
        changeRelation(context, mid, true)
    }

    private fun getAccountKey(context: Context): String {
        // A missing access key is sent as an empty string.
        return BiliAccount.get(context).accessKey ?: ""
    }

}
