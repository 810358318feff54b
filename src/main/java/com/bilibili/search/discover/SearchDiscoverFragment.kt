package com.bilibili.search.discover

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.search.api.DefaultKeyword
import com.bilibili.search.api.SearchBannerResource
import com.bilibili.search.api.SearchRank
import com.bilibili.search.api.SearchRecommendPreSection
import com.bilibili.search.api.SearchReferral
import com.bilibili.search.api.SearchTagItem
import com.bilibili.search.stardust.StarDustSearchAdapter

/**
 * The search page before a query: hot words, banner, search history, guesses and the recommended
 * sections (StarDustSearchAdapter), as SearchDiscoverRepository loads them. A word picked here is
 * searched by the page (SearchRouter reopens it with the word).
 */
class SearchDiscoverFragment : Fragment(), DiscoverCallback {
    private val adapter = StarDustSearchAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SearchDiscoverRepository.refreshAll(context, this)
    }

    /** The history changes with each search, so it is read again whenever the page shows. */
    override fun onResume() {
        super.onResume()
        SearchDiscoverRepository.loadSuggestions(context, this)
    }

    override fun onRanks(ranks: List<SearchRank>?) = adapter.setRanks(ranks)

    override fun onBanners(banners: List<SearchBannerResource>?) = adapter.setBanners(banners)

    /** refreshAll loads no default keyword: the bar keeps its own hint. */
    override fun onDefaultKeyword(keyword: DefaultKeyword?) {
    }

    override fun onReferrals(referrals: List<SearchReferral.Guess?>?) = adapter.setGuesses(referrals)

    override fun onRecommendPre(sections: List<SearchRecommendPreSection?>) = adapter.setPreSections(sections)

    override fun onSuggestions(suggestions: List<SearchTagItem>) = adapter.setHistory(suggestions)

    override fun refresh(force: Boolean, position: Int, count: Int) =
        SearchDiscoverRepository.loadReferrals(context, force, position, count, this)

    /** The picked word's holder opens the search page with it (SearchRouter), which searches it. */
    override fun search(keyword: String?) {
    }
}
