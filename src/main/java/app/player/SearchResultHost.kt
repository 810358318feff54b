/*
 * Contract for reading the current search result and reading, setting or clearing its filter.
 */
package app.player

import com.bilibili.search.api.SearchResultAll

interface SearchResultHost {
    fun getSearchResult(): SearchResultAll?

    fun getFilter(): SearchConfigData?

    fun setFilter(conf: SearchConfigData?)

    fun clearFilter()

}
