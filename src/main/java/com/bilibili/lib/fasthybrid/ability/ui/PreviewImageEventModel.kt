package com.bilibili.lib.fasthybrid.ability.ui

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * LiveData model used to deliver image preview events.
 */
class PreviewImageEventModel : ViewModel() {
    /**
     * LiveData redelivers the latest posted event to each new observer.
     */
    val bottomEvent = MutableLiveData<BottomEventBean>()
    val imgIndex = MutableLiveData<Int>()
    val partIndex = MutableLiveData<Int>()
}
