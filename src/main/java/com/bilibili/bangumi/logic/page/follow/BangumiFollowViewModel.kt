/*
 * Loads movable follow lists by list id and caches each result in SparseArrays keyed by that id,
 * then notifies observers through the refresh and update events. Success and failure both clear
 * the loading flag and post a pair of a success boolean and the list id, so observers can tell
 * which list changed. Pending requests are unsubscribed in onCleared when the ViewModel is
 * discarded.
 */
package com.bilibili.bangumi.logic.page.follow

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.SparseArray
import android.util.SparseBooleanArray
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import com.bilibili.bangumi.data.page.follow.entity.FollowMovableList
import com.bilibili.bangumi.logic.common.viewmodel.SingleLiveData
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

internal class BangumiFollowViewModel : ViewModel() {
    var loading: Boolean = false
    private val subscriptions = CompositeSubscription()

    val stateEvent = SingleLiveData<Boolean>()
    val refreshEvent = SingleLiveData<Boolean>()
    val updateResult = MutableLiveData<Pair<Boolean, Int>>()
    val followResult = MutableLiveData<Pair<Int, Boolean>>()
    val tabChange = MutableLiveData<Pair<Int, Int>>()

    val loadedFlags = SparseBooleanArray()
    val movableLists = SparseArray<FollowMovableList>()

    fun loadMovableList(listId: Int, pn: Int) {
        // Set before the request and cleared in both handlers; this method does not check it
        // itself, so a second call while loading starts another request.
        loading = true
        FollowApiRepository
                .fetchMovableList(listId, pn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            handleList(listId, it)
                        },
                        {
                            handleError(listId, it)
                        }
                )
                .addTo(subscriptions)


    }

    private fun handleList(listId: Int, list: FollowMovableList) {
        movableLists.put(listId, list)
        loadedFlags.put(listId, true)
        refreshEvent.setValue(true)
        // The pair order is (success, listId), for example true to 3 after list 3 loads.
        updateResult.setValue(true to listId)
        loading = false
    }

    private fun handleError(listId: Int, error: Throwable) {
        // On failure the entry is set to null rather than removed, so movableLists.get(listId)
        // returns null for both failed and never-loaded lists, while loadedFlags records false
        // explicitly.
        movableLists.put(listId, null)
        loadedFlags.put(listId, false)
        refreshEvent.setValue(false)
        updateResult.setValue(false to listId)
        loading = false
    }

    override fun onCleared() {
        super.onCleared()
        // Unsubscribes pending loads so that the handlers do not post to LiveData after the
        // ViewModel is cleared.
        subscriptions.clear()
    }
}
