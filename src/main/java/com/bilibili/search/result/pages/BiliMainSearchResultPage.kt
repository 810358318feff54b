package com.bilibili.search.result.pages

import android.os.Bundle
import android.support.v4.app.Fragment
import com.bilibili.lib.router.Router
import com.bilibili.search.api.SearchResultAll

/**
 * One tab of the search results: its title, its type (the result's nav type) and the page that the
 * type's route makes, asked for once, with the query, the search's source, the type of the tab
 * that the search targets and the tab's result count.
 */
class BiliMainSearchResultPage(
        val title: String?,
        val type: PageTypes,
        private val arguments: Bundle
) {
    private var page: Fragment? = null

    val fragment: Fragment?
        get() = page ?: Router.global().withExtras(arguments).call<Fragment>(type.route).also { page = it }

    /** The result's nav types (guesses: all 0, user 2, live 4, column 6, bangumi 7, movie 8) and their pages' routes. */
    enum class PageTypes(val pageType: Int, val route: String) {
        PAGE_ALL(0, "action://search-result/all"),
        PAGE_USER(2, "action://search-result/upuser"),
        PAGE_LIVE(4, "action://search-result/live"),
        PAGE_COLUME(6, "action://search-result/column"),
        PAGE_BANGUMI(7, "action://search-result/new-bangumi"),
        PAGE_MOVIE(8, "action://search-result/new-movie");

        companion object {
            @JvmStatic
            fun of(pageType: Int): PageTypes? = values().firstOrNull { it.pageType == pageType }
        }
    }

    companion object {
        /** The tabs of the nav types that have a page, in the nav's order; the tab at position page is the target. */
        @JvmStatic
        fun createPages(keyword: String?, nav: List<SearchResultAll.NavInfo>?, sourceTag: String?, page: Int): List<BiliMainSearchResultPage>? {
            val tabs = nav?.filter { PageTypes.of(it.type) != null } ?: return null
            val target = tabs.getOrNull(page)?.type ?: PageTypes.PAGE_ALL.pageType
            return tabs.map {
                val arguments = Bundle()
                arguments.putString("keyword", keyword)
                arguments.putString("bundle_source_type", sourceTag)
                arguments.putInt("targetIndex", target)
                arguments.putInt("total", it.total)
                BiliMainSearchResultPage(it.name, PageTypes.of(it.type)!!, arguments)
            }
        }
    }
}
