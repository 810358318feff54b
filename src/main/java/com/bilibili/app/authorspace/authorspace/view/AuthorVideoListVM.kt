/*
 * Keeps the paging state for searching one author's videos by keyword and publishes each result as
 * a Resource in LiveData. setMid and search set the query, and each loadVideos call then fetches
 * the next page. search does not load by itself. It bumps a generation counter, and callbacks from
 * an earlier generation are ignored, so a slow old response cannot overwrite a newer search.
 */
package com.bilibili.app.authorspace.authorspace.view

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import app.player.AuthorVideoSearchClient
import app.player.NetworkMonitor
import com.bilibili.api.BiliApiException
import com.bilibili.app.authorspace.AuthorVideoList
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.okretro.ApiCallback

class AuthorVideoListVM : ViewModel() {
    companion object {
        @JvmStatic
        fun obtain(activity: FragmentActivity?,
                   factory: ViewModelProvider.Factory? = null): AuthorVideoListVM? {
            // A null activity yields null. The model is scoped to the activity, so its fragments
            // share one instance; with no factory, the default one makes it.
            if (activity == null) return null
            val provider = if (factory == null) ViewModelProviders.of(activity) else ViewModelProviders.of(activity, factory)
            return provider.get(AuthorVideoListVM::class.java)
        }
    }

    /**
     * Each success replaces the value with that page's data only, so observers must append pages
     * themselves. The loading state is posted only for page 1 and keeps the previous data.
     */
    private val videoList: MutableLiveData<Resource<AuthorVideoList>> = MutableLiveData()

    var isLoading: Boolean = false
    var isRefreshing: Boolean = false

    /**
     * The 1-based page to request next. It grows only after a successful response.
     */
    var page: Int = 1
    val keyword: String
        get() = keywordInner

    private var keywordInner: String = ""
    private var hasMore = true
    private var mid: Long = 0
    /**
     * Captured as gen when a request starts. If it differs when the callback arrives, that
     * response belongs to an older search and is dropped.
     */
    private var searchGen = 0


    fun getVideoList(): MutableLiveData<Resource<AuthorVideoList>> = videoList

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun setMid(mid: Long) {
        this.mid = mid
    }

    fun getMid(): Long = mid

    /**
     * Clearing isLoading lets a new search start loading while an older request is still in
     * flight. isRefreshing is not touched.
     */
    fun search(inputTxt: String) {
        page = 1
        hasMore = true
        keywordInner = inputTxt
        isLoading = false
        searchGen++
    }

    /**
     * Blocks overlapping requests, and further requests after a short page.
     */
    fun loadVideos() {
        if (isLoading || !hasMore) {
            return
        }

        if (page == 1) {
            videoList.value = Resource.loading(videoList.value?.data)
        }

        if (NetworkMonitor.getInstance().isOnlineNetwork) {
            isLoading = true
            val gen = searchGen
            AuthorVideoSearchClient.searchVideos(keywordInner, mid.toInt(), page, object : ApiCallback<AuthorVideoList>() {
                override fun onSuccess(data: AuthorVideoList?) {
                    // Stale response: isLoading is left alone, since search already reset it.
                    if (gen != searchGen) return
                    isLoading = false
                    val dataSize = data?.videoList?.size ?: 0

                    // A full page means more results may follow
                    hasMore = dataSize >= 20

                    videoList.value = Resource.success(data)

                    page++
                }

                override fun onError(throwable: Throwable?) {
                    if (gen != searchGen) return
                    isLoading = false
                    // A failure past page 1 leaves the value as it was. page does not advance, so
                    // the next loadVideos retries the same page.
                    if (page == 1) {
                        videoList.value = Resource.error<AuthorVideoList>(BiliApiException())
                    }
                }
            })
        } else {
            // Offline: no request is made, and only a first-page load shows the error.
            isLoading = false
            if (page == 1) {
                videoList.value = Resource.error<AuthorVideoList>(BiliApiException())
            }
        }
    }
}
