/*
 * Shared card state: a plain tabIndex field and a lazily created, initially empty MutableLiveData
 * holding a fragment tab index.
 */
package com.bilibili.search.result.holder.base

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * 搜索结果 Feed 卡片公用 ViewModel
 */
class SearchResultFeedViewModel : ViewModel() {

    var tabIndex: Int = 0

    val fragmentTabIndex: MutableLiveData<Int> by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }

}
