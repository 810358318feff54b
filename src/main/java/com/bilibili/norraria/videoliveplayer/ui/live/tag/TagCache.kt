/*
 * Loads a page's sub-tags and flags the ones not seen before. setPage picks a source based on the
 * page id. Each result is either shown directly or checked against a JSON set of saved tag ids,
 * kept in SharedPreferences per page id. Tags missing from that set are flagged isNew and moved to
 * the front, and a NewTagEvent reports how many there were. The callback and the cache key both
 * read pageId, so setPage must set it before any load begins.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import android.content.Context

import app.player.EventBusHelper
import app.player.HandlerFactory

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.okretro.ApiCallback

import tv.danmaku.android.log.BLog

internal class TagCache(private var view: SubTagView) {
    /**
     * 0 selects the recommended list; positive ids are cached per id and also go into NewTagEvent.
     */
    private var pageId: Long = 0

    /**
     * A single preferences file serves all pages; buildCacheKey keeps the pages' entries apart.
     */
    private val prefs =
        BiliContext.getApplication()!!.getSharedPreferences("bili_live_tag_cache", Context.MODE_PRIVATE)

    private val callback = object :ApiCallback<kotlin.collections.List<NorraRiaNewArea.SubArea>?>() {
        override fun onDataSuccess(list: kotlin.collections.List<NorraRiaNewArea.SubArea>?) {
            // A null list returns without updating the view or reporting an error.
            if (list == null) {
                return
            }

            // The recommended list (pageId 0) skips the cache entirely, so it never gets new-tag
            // marks.
            if (pageId == 0L) {
                view.showSubTags(list)
            } else {
                val json = prefs.getString(buildCacheKey(), "")
                // On the first load of a page nothing is marked new; the saved list becomes the
                // baseline for later loads.
                if (json.isNullOrEmpty()) {
                    //无缓存时直接展示并缓存当前tags
                    //no cache: show the tags and cache them
                    view.showSubTags(list)
                    saveTags(list)
                } else {
                    parseCachedTags(json, list)
                }
            }
        }

        // In AreaTagFragment, refresh shows the error view with a retry action.
        override fun onError(t: Throwable) {
            view.refresh()
        }

        override fun isCancel(): Boolean {
            return view.hasMore()
        }
    }


    fun setPage(page: NorraRiaNewArea) {
        pageId = page.id
        // A negative id loads nothing.
        if (pageId == 0L) {
            LiveApiClient.getInstance().getRecommendAreaList(callback)
        } else if (pageId > 0L) {
            // When the page already carries its list, no request is made; otherwise the list is
            // fetched by parent id.
            page.list?.apply {
                loadFromCache(this)
            } ?:
            LiveApiClient.getInstance().getAreaListByParentId(pageId, 1, callback)
        }
    }

    private fun loadFromCache(list: List<NorraRiaNewArea.SubArea>) {
        val json = prefs.getString(buildCacheKey(), "")
        if (json.isNullOrEmpty()) {
            view.showSubTags(list)
            saveTags(list)
        } else {
            parseCachedTags(json, list)
        }
    }

    private fun parseCachedTags(json: String, list: List<NorraRiaNewArea.SubArea>) {
        // Parsing and marking run through HandlerFactory.post(2), and the results come back
        // through dispatchTags.
        HandlerFactory.post(2) {
            try {
                val cached = JSON.parseObject(json)
                    ?: throw RuntimeException("parseObject failed")
                markNewTags(cached, list)
            } catch (e: Exception) {
                BLog.e(e.message)
                dispatchTags(list)
            }
        }
    }

    private fun markNewTags(cached: JSONObject, list: List<NorraRiaNewArea.SubArea>) {
        var count = 0
        for (b in list) {
            // A tag is new when its id is not a key in the cached object; areaType 1 items are
            // never marked. The cache is not rewritten here, so these tags stay new until saveTags
            // runs.
            if ((cached[b.id.toString()]) == null && b.areaType !== 1) {
                b.isNew = 1
                count++
            }
        }
        // sortedWith is stable, so the new tags keep their order at the front: [A, B(new), C,
        // D(new)] becomes [B, D, A, C].
        val sortedList = list.sortedWith(NewFirstComparator())
        dispatchTags(sortedList)
        if (count > 0) {
            EventBusHelper.post(NewTagEvent(pageId, count))
        }
    }


    internal class NewFirstComparator : Comparator<NorraRiaNewArea.SubArea> {
        override fun compare(o: NorraRiaNewArea.SubArea, o1: NorraRiaNewArea.SubArea): Int {
            // Negating isNew puts higher values first: isNew 1 gives -1, which sorts before 0.
            return compareValues(-o.isNew, -o1.isNew)
        }

    }

    /**
     * Stores the ids as keys with empty values, so ids 3 and 7 become {"3":"","7":""}. An empty
     * list leaves the old cache untouched.
     */
    fun saveTags(list: List<NorraRiaNewArea.SubArea>) {
        if (list.isNotEmpty()) {
            HandlerFactory.post(2) {
                val map = HashMap<String, String>()
                for (b in list) {
                    map[b.id.toString()] = ""
                }
                // The key is built when the posted block runs, from pageId at that moment; commit
                // writes synchronously.
                prefs.edit().putString(buildCacheKey(), JSON.toJSONString(map)).commit()
            }
        }
    }

    private fun buildCacheKey() = "live_tag_id_$pageId"

    private fun dispatchTags(list: List<NorraRiaNewArea.SubArea>) {
        // The view is updated through HandlerFactory.post(0).
        HandlerFactory.post(0) {
            view.showSubTags(list)
        }
    }
}
