/*
 * Loads the parent live areas for a category picker, then the history areas for an area id, and
 * exposes each through read-only LiveData backed by private mutable holders. loadCategories names
 * the items of every returned area, drops game areas and publishes the rest. Any successful
 * response, null or not, then chains into loadHistoryAreas, while a transport error only sets
 * Error. The state holder only ever receives Loading or Error, so observers learn of success from
 * the data streams.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import com.bilibili.bilibililive.api.entity.HistoryArea
import com.bilibili.bilibililive.api.entity.ParentLiveArea
import com.bilibili.bilibililive.api.livestream.LiveStreamApi

class LiveCategoryViewModel : ViewModel() {

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
    }

    private val mutableCategories = MutableLiveData<List<ParentLiveArea>>()
    private val mutableHistoryAreas = MutableLiveData<List<HistoryArea>>()
    private val mutableState = MutableLiveData<ViewState>()

    /**
     * These getters expose the mutable holders typed as LiveData, so callers can observe but
     * cannot set values.
     */
    val categories: LiveData<List<ParentLiveArea>> get() = mutableCategories
    val historyAreas: LiveData<List<HistoryArea>> get() = mutableHistoryAreas
    val state: LiveData<ViewState> get() = mutableState

    fun loadCategories(areaId: Long) {
        LiveStreamApi.getInstance().fetchAreaList(object : ApiCallback<List<ParentLiveArea>>() {
            override fun onError(e: Throwable?) {
                setErrorState()
            }

            override fun onSuccess(data: List<ParentLiveArea>?) {
                if (data == null) {
                    setErrorState()
                } else {
                    // Response order is kept: three areas with a game area in the middle yield a
                    // two-item list.
                    val filterData = mutableListOf<ParentLiveArea>()
                    for (it in data) {
                        // applyNameToItems runs on every area, including game areas that are then
                        // dropped.
                        it.applyNameToItems()
                        if (!it.isGameArea) {
                            filterData.add(it)
                        }
                    }
                    mutableCategories.setValue(filterData)
                }
                // history areas are requested once the category list has arrived, even on failure
                loadHistoryAreas(areaId)
            }
        })
    }

    fun loadHistoryAreas(areaId: Long) {
        LiveStreamApi.getInstance().fetchChooseArea(areaId, object : ApiCallback<List<HistoryArea>>() {
            override fun onSuccess(data: List<HistoryArea>?) {
                // Loading is set on each successful response before the payload is checked, so a
                // null payload moves the state to Loading and then Error within one callback.
                setLoadingState()
                if (data == null) {
                    setErrorState()
                } else {
                    mutableHistoryAreas.setValue(data)
                }
            }

            override fun onError(e: Throwable?) {
                // On failure historyAreas keeps whatever value it held before.
                setErrorState()
            }
        })
    }

    private fun setErrorState() {
        mutableState.setValue(ViewState.Error)
    }

    private fun setLoadingState() {
        mutableState.setValue(ViewState.Loading)
    }

}
