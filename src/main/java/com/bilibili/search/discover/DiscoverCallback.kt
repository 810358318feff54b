package com.bilibili.search.discover

import com.bilibili.search.api.DefaultKeyword
import com.bilibili.search.api.SearchBannerResource
import com.bilibili.search.api.SearchRank
import com.bilibili.search.api.SearchRecommendPreSection
import com.bilibili.search.api.SearchReferral
import com.bilibili.search.api.SearchTagItem

/**
 * The search discover page: told each part that SearchDiscoverRepository loads, and asked by the
 * discover list to refresh its referrals or to search a keyword.
 */
interface DiscoverCallback {
    fun onRanks(ranks: List<SearchRank>?)

    fun onBanners(banners: List<SearchBannerResource>?)

    fun onDefaultKeyword(keyword: DefaultKeyword?)

    fun onReferrals(referrals: List<SearchReferral.Guess?>?)

    fun onRecommendPre(sections: List<SearchRecommendPreSection?>)

    fun onSuggestions(suggestions: List<SearchTagItem>)

    /** Loads the referrals again (force skips the folded check), count of them from position. */
    fun refresh(force: Boolean, position: Int, count: Int)

    fun search(keyword: String?)
}
