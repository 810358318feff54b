/*
 * Loads a playlist's medias page by page, either as plain detail or filtered by keyword, and
 * publishes the merged list through detailLiveData and the load state through stateLiveData.
 * setSearchParams must come before refresh, which resets to the first page. Later pages come
 * through loadMore. Both kinds of load go through appendDetail, which advances the page number and
 * joins the new medias onto the earlier ones.
 */
package com.bilibili.multitypeplayer.ui.search

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import app.player.PlaylistRepository
import app.player.PlaylistSearchClient
import com.bilibili.multitypeplayer.domain.playlist.bean.MediasBean
import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean
import com.bilibili.music.app.domain.MusicApiCallback

class PlaylistSearchViewModel(application: Application) : AndroidViewModel(application) {

  /**
   * True when the last response filled a whole page of 20, so another page may exist.
   */
  private var hasMore = false
  private var playlistId: Long = 0
  private val searchRepository = PlaylistSearchClient()
  private val playlistRepository = PlaylistRepository()
  private val detailLiveData = MutableLiveData<PlaylistDetailBean>()
  // 0 加载完成, 1 加载中, 2 无数据, 3 加载失败
  private val stateLiveData = MutableLiveData<Int>()

  /**
   * Holds the next page to request; appendDetail advances it on every reply, including a null one.
   */
  private var pageNumber = 1
  private var keyword = ""

  fun getDetailLiveData() = detailLiveData

  fun getStateLiveData() = stateLiveData

  fun setSearchParams(playlistId: Long, keyword: String) {
    this.playlistId = playlistId
    this.keyword = keyword
  }

  fun refresh() {
    pageNumber = 1
    // An empty keyword loads the whole playlist; any other keyword runs a search in the same
    // playlist.
    if (TextUtils.isEmpty(keyword)) {
      loadPlaylistDetail(true)
    } else {
      searchPlaylist(true)
    }
  }

  /**
   * Unlike refresh, keeps pageNumber, so it requests the page after the last reply.
   */
  fun loadMore() {
    if (TextUtils.isEmpty(keyword)) {
      loadPlaylistDetail(false)
    } else {
      searchPlaylist(false)
    }
  }

  fun loadPlaylistDetail(isRefresh: Boolean) {
    stateLiveData.value = 1

    val callback = object : MusicApiCallback<PlaylistDetailBean>() {
      override fun onSuccess(bean: PlaylistDetailBean?) {
        appendDetail(bean)
      }

      override fun onError(e: Throwable?) {
        stateLiveData.value = 3
      }
    }
    playlistRepository.loadPlaylistDetail(playlistId, pageNumber, 20, callback)
  }

  fun searchPlaylist(isRefresh: Boolean) {
    stateLiveData.value = 1

    val callback = object : MusicApiCallback<PlaylistDetailBean>() {
      override fun onSuccess(bean: PlaylistDetailBean?) {
        appendDetail(bean)
      }

      override fun onError(e: Throwable?) {
        stateLiveData.value = 3
      }
    }
    searchRepository.searchPlaylistDetail(playlistId, pageNumber, 20, keyword, callback)
  }

  private fun appendDetail(bean: PlaylistDetailBean?) {
    // After this increment a value of 2 means the reply was for the first page. Example: refresh
    // gets 20 medias, so pageNumber becomes 2 and hasMore true; loadMore then gets 5, giving 25
    // medias, hasMore false and pageNumber 3.
    pageNumber++
    if (bean != null) {
      // Only medias are copied into the new bean; its other fields are not set from the reply.
      val combinedDetail = PlaylistDetailBean()
      combinedDetail.medias = ArrayList<MediasBean>()
      // On the first page the earlier list is dropped, so a refresh replaces rather than appends.
      detailLiveData.value?.takeIf { pageNumber != 2 }?.let {
        // 先添加原来的列表数据
        if (it.medias != null) {
          combinedDetail.medias!!.addAll(it.medias!!)
        }
      }
      run {
        // An empty first page sets state 2 and skips both state 0 and the hasMore update, yet an
        // empty list is still published below.
        if (pageNumber == 2) {
          if (bean.medias == null) {
            stateLiveData.value = 2
            return@run
          } else if (bean.medias != null && bean.medias!!.size == 0) {
            stateLiveData.value = 2
            return@run
          }
        }
        stateLiveData.value = 0
        // 判断是否还有更多页面
        if (bean.medias != null) {
          hasMore = bean.medias!!.size >= 20
          // 拼接数据列表
          combinedDetail.medias?.addAll(bean.medias!!)
        }
      }
      detailLiveData.value = combinedDetail
    } else {
      stateLiveData.value = 3
    }
  }

  companion object

  fun isLoading(): Boolean {
    // Reports false when no state has been set yet.
    return stateLiveData.value?.let { state ->
      state == 1
    } ?: false
  }

  fun hasMoreItems() = hasMore
}
