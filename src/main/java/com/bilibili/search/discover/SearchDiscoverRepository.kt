/*
 * Loads the data for the search discovery page and hands each piece to a DiscoverCallback.
 * refreshAll starts four independent requests: ranks, banners, referrals and pre-recommend lists.
 * Each answers through its own callback method, in whatever order replies arrive. Errors are
 * dropped, so a failed request never calls back. Before delivery, the reply's track id is copied
 * onto the items it holds. Default keywords and local search suggestions load separately, the
 * suggestions synchronously from a content provider.
 */
package com.bilibili.search.discover

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.player.SafeContentResolver
import com.alibaba.fastjson.JSON
import com.bilibili.base.PreferenceStore
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.search.api.DefaultKeyword
import com.bilibili.search.api.SearchApi
import com.bilibili.search.api.SearchBannerResource
import com.bilibili.search.api.SearchRanks
import com.bilibili.search.api.SearchRecommendPreList
import com.bilibili.search.api.SearchRecommendPreSection
import com.bilibili.search.api.SearchReferral
import com.bilibili.search.api.SearchTagItem
import com.bilibili.search.provider.BiliSearchSuggestionProvider
import tv.danmaku.android.log.BLog

object SearchDiscoverRepository {

    /**
     * Query URI of the app's suggestion provider, read by loadSuggestions.
     */
    private val suggestUri: String = "content://${BiliSearchSuggestionProvider.AUTHORITY}/search_suggest_query"

    fun refreshAll(context: Context?, callback: DiscoverCallback?) {
        loadRanks(context, callback)
        loadBanners(context, callback)
        loadDiscoveryReferrals(context, callback)
        loadRecommendPre(context, callback)
    }

    private fun loadRanks(context: Context?, callback: DiscoverCallback?) {
        SearchApi.fetchSearchRanks(object : ApiCallback<SearchRanks>() {

            override fun isCanceled(): Boolean {
                // The captured context never changes, so a request counts as canceled only when
                // null was passed in; every loader here uses this same check.
                return context == null
            }

            override fun onDataSuccess(data: SearchRanks?) {
                // A null reply or list still calls onRanks, with null.
                val list = data?.mList
                if (list != null) {
                    for (rank in list) {
                        rank.trackId = data.trackId
                    }
                }
                callback?.onRanks(list)
            }

            override fun onError(t: Throwable?) {
                // ignore
            }
        })
    }

    private fun loadBanners(context: Context?, callback: DiscoverCallback?) {
        SearchApi.fetchBannerResources(object : ApiCallback<List<SearchBannerResource>?>() {

            override fun isCanceled(): Boolean {
                return context == null
            }

            override fun onDataSuccess(data: List<SearchBannerResource>?) {
                callback?.onBanners(data)
            }

            override fun onError(t: Throwable?) {
                // ignore
            }
        })
    }

    fun loadDefaultKeyword(defaultKeywordJson: String?, context: Context?, callback: DiscoverCallback?) {
        // A non-blank JSON string is parsed locally and no request is made. Null or blank input
        // instead fetches from the network with the account's access key.
        if (!defaultKeywordJson.isNullOrBlank()) {
            val defaultKeyword: DefaultKeyword? = JSON.parseObject(defaultKeywordJson, DefaultKeyword::class.java)
            callback?.onDefaultKeyword(defaultKeyword)
        } else {
            val account: BiliAccount = BiliAccount.get(context)
            SearchApi.fetchDefaultKeywords(account.getAccessKey(), object : ApiCallback<DefaultKeyword?>() {

                override fun isCanceled(): Boolean {
                    return context == null
                }

                override fun onDataSuccess(data: DefaultKeyword?) {
                    callback?.onDefaultKeyword(data)
                }

                override fun onError(t: Throwable?) {
                    // ignore
                }
            })
        }
    }

    private fun loadDiscoveryReferrals(context: Context?, callback: DiscoverCallback?) {
        // The request is always forced. count is 0 when the preference read by openLogin is true,
        // which is its default, and 1 when it is false.
        loadReferrals(context, true, 0, if (openLogin(context)) 0 else 1, callback)
    }

    fun loadReferrals(context: Context?, force: Boolean, position: Int, count: Int, callback: DiscoverCallback?) {
        val prefs = PreferenceStore(context)
        // Without force, the request runs only while the preference is true; an unset preference
        // counts as true.
        if (force || prefs.getBoolean3("pref_search_discovery_expended", true)) {
            SearchApi.fetchGuessRecommend(position, count, object: ApiCallback<SearchReferral?>() {

                override fun isCanceled(): Boolean {
                    return context == null
                }

                override fun onDataSuccess(data: SearchReferral?) {
                    // Null entries are kept; only non-null guesses receive the track id.
                    var list: List<SearchReferral.Guess?>? = data?.list
                    if (list != null) {
                        for (guess in list) {
                            guess?.trackId = data?.trackId
                        }
                        // Caps the list at 6: 9 guesses are cut to the first 6, after all of them
                        // got the track id.
                        if (list.size > 6) {
                            list = list.subList(0, 6)
                        }
                    }
                    callback?.onReferrals(list)
                }

                override fun onError(t: Throwable?) {
                    // ignore
                }
            })
        }
    }

    private fun loadRecommendPre(context: Context?, callback: DiscoverCallback?) {
        SearchApi.fetchPreRecommendList(object: ApiCallback<SearchRecommendPreList?>() {

            override fun isCanceled(): Boolean {
                return context == null
            }

            override fun onDataSuccess(data: SearchRecommendPreList?) {
                val sections = data?.items
                val result = ArrayList<SearchRecommendPreSection?>()
                // Sections with a null or empty item list are dropped. The result is a fresh list
                // and never null, so a null reply delivers an empty list.
                if (sections != null && sections.isNotEmpty()) {
                    for (section in sections) {
                        val list = section.item
                        if (list != null && list.isNotEmpty()) {
                            // The section and each of its items receive the reply's trackid.
                            section.trackId = data?.trackid
                            for (item in section.item!!) {
                                item.trackId = data?.trackid
                            }
                            result.add(section)
                        }
                    }
                }
                callback?.onRecommendPre(result)
            }

            override fun onError(t: Throwable?) {
                // ignore
            }
        })
    }

    fun loadSuggestions(context: Context?, callback: DiscoverCallback?) {
        // With a null context nothing is queried and no callback is made.
        if (context != null) {
            val cursor: Cursor? = SafeContentResolver.query(context, Uri.parse(suggestUri), null, null, arrayOf(""), null)
            val list = ArrayList<SearchTagItem>()
            // A null cursor still delivers an empty list.
            if (cursor != null) {
                try {
                    var c = 0
                    // Reads at most 50 rows, using column 0 as type, the saved query as name and
                    // the row id as id.
                    while (cursor.moveToNext() && c < 50) {
                        val tag = SearchTagItem()
                        tag.type = cursor.getInt(0)
                        tag.tagName = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY))
                        tag.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                        list.add(tag)
                        c++
                    }
                } catch (e: Exception) {
                    BLog.e(e.message)
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    cursor.close()
                }
            }
            callback?.onSuggestions(list)
        }
    }

    /**
     * Reads the same preference as loadReferrals, defaulting to true.
     */
    private fun openLogin(context: Context?): Boolean {
        val prefs = PreferenceStore(context)
        return prefs.getBoolean3("pref_search_discovery_expended", true)
    }
}
