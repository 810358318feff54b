/*
 * Coordinates page-view tracking for the search activity through a shared SearchPageStateModel and
 * PageViewTracker's pending flag. bindViewModel must run first, because the other methods read the
 * lateinit model and fail if it is unset. updateRefreshState marks a pending view when the page
 * refreshes in place over a built result page. trackPageShow then consumes that mark once and
 * tracks the result fragment. Visibility changes and endTrackingIfActive clear the mark.
 */
package com.bilibili.search.main

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import app.PageViewTracker
import com.bilibili.search.main.data.SearchPageStateModel

object SearchPageTracker {

    private lateinit var mPageStateModel: SearchPageStateModel

    fun bindViewModel(activity: Activity) {
        if (activity is BiliMainSearchActivity) {
            // The model is scoped to the activity, so fragments of the same activity share this
            // state.
            mPageStateModel = ViewModelProviders.of(activity)
                .get(SearchPageStateModel::class.java)
        } else {
            throw Exception("activity must be a BiliMainSearchActivity instance!")
        }
    }

    fun updateRefreshState(handled: Boolean) {
        if (!handled) {
            // Unset LiveData values count as false.
            val refreshInSelf = mPageStateModel.refreshInSelf.value ?: false
            val resultPageHasBuild = mPageStateModel.resultPageHasBuild.value ?: false
            // refreshState also needs the discover fragment to be visible, and a null fragment
            // counts as false. For example, with both flags true and discover hidden, refreshState
            // is false while pending is true.
            mPageStateModel.refreshState.value = refreshInSelf && resultPageHasBuild
                    && (CameraConfigManager.discoverFragment?.isVisible == true)
            PageViewTracker.getInstance().isPending = refreshInSelf && resultPageHasBuild
        }
    }

    fun trackPageShow() {
        if (PageViewTracker.getInstance().isPending) {
            // The flag is cleared before tracking, so each pending mark produces at most one
            // tracked view.
            PageViewTracker.getInstance().isPending = false
            val refreshInSelf = mPageStateModel.refreshInSelf.value ?: false
            val resultPageHasBuild = mPageStateModel.resultPageHasBuild.value ?: false
            if (refreshInSelf && resultPageHasBuild) {
                val resultFragment = CameraConfigManager.resultFragment
                PageViewTracker.getInstance().track(resultFragment, false)
            }
        }
    }

    fun endTrackingIfActive() {
        if (PageViewTracker.getInstance().isPending) {
            PageViewTracker.getInstance().isPending = false
        }
    }

    fun handleVisibilityChange(isVisible: Boolean) {
        if (isVisible) {
            PageViewTracker.getInstance().isPending = false
        } else {
            // When hidden, pending is cleared only if refreshState was true. Becoming visible
            // clears pending in every case.
            if (mPageStateModel.refreshState.value == true) {
                PageViewTracker.getInstance().isPending = false
                mPageStateModel.refreshState.value = false
            }
        }

    }
}
