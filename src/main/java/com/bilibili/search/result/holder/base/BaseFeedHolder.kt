/*
 * Lazily fetches a SearchResultFeedViewModel from ViewModelProviders for the holder's fragment, so
 * holders in one fragment share one instance; the lazy value is computed once, so a null fragment
 * on first read leaves it null.
 */
package com.bilibili.search.result.holder.base

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import com.bilibili.search.api.BaseSearchItem
import app.player.BaseViewHolder4

/**
 * 搜索结果卡片基类，提供随所在 Fragment 共享的 [SearchResultFeedViewModel]
 */
abstract class BaseFeedHolder<T : BaseSearchItem>(itemView: View) : BaseViewHolder4<T>(itemView) {

    val actionViewModel: SearchResultFeedViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        if (fragment != null) {
            ViewModelProviders.of(fragment!!).get(SearchResultFeedViewModel::class.java)
        } else {
            null
        }
    }

}
