/*
 * Drives the followed rooms screen. It fetches sort and filter options, loads live rooms for the
 * chosen rules, then pages offline rooms through the PagePresenter hooks. getLoader shows the
 * options, or falls back to a copy cached in BiliPreferences. sortConfig and filterConfig, when
 * set, choose the rules that loadAttentionRooms requests, and null means the default rules. A
 * successful live load ends with refresh(); each offline page is fetched by doLoad and handed to
 * the view by onDataLoaded.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import app.player.LiveLog
import app.player.NetworkUtils4
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.base.BiliPreferences
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.PagePresenter
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.okretro.ApiCallback

class MyAttentionPresenter(view: AttentionView?) : PagePresenter<NorraRiaAttentionClose, AttentionView>(view), LogTagProvider {
    override val logTag: String get() {
        return "LiveMyAttentionPresenter"
    }

    var sortConfig: NorraRiaAttentionConfig.Config? = null
    var filterConfig: NorraRiaAttentionConfig.Config? = null

    fun getLoader() {
        val client = LiveApiClient.getInstance()
        client.getSortFilterConfig(object : ApiCallback<NorraRiaAttentionConfig>() {
            // The callback counts as cancelled while an attached view reports hasMore(), so
            // results are dropped in that state.
            override fun isCancel(): Boolean {
                val view = typedView
                return view != null && view.hasMore()
            }

            override fun onDataSuccess(config: NorraRiaAttentionConfig?) {
                if (config == null) {
                    typedView?.refresh()
                } else {
                    // The config is cached before sortConfigs is checked, so even a config without
                    // sort options becomes the fallback that onError reads.
                    saveConfig(config)
                    val sortConfigs = config.sortConfigs
                    if(sortConfigs.isNullOrEmpty()) {
                        typedView?.refresh()
                    } else {
                        typedView?.showConfig(config)
                    }
                }
            }

            override fun onError(t: Throwable?) {
                // On failure the last cached config is used; with none cached, the list is simply
                // refreshed.
                val config = loadCachedConfig()
                if(config != null) {
                    typedView?.showConfig(config)
                } else {
                    typedView?.refresh()
                }
            }
        })
    }

    private fun saveConfig(config: NorraRiaAttentionConfig) {
        // Stored as fastjson text under key_attention_config; nothing is saved when no application
        // is available.
        BiliContext.getApplication()?.let {
            val configJson = JSON.toJSONString(config)
            BiliPreferences.getInstance(it).putString("key_attention_config", configJson)
        }
    }

    private fun loadCachedConfig(): NorraRiaAttentionConfig? {
        BiliContext.getApplication()?.let {
            val configJson = BiliPreferences.getInstance(it).getString("key_attention_config", null)
            return JSON.parseObject(configJson, NorraRiaAttentionConfig::class.java)
        }
        return null
    }

    fun loadAttentionRooms() {
        typedView?.setLoading(true)
        val quality = PlayUrlQualityConfig.getQuality(BiliContext.getApplication())
        LiveLog.logInfo(logTag) { "loadAllAttentionRooms start" }
        val client = LiveApiClient.getInstance()
        // Unset configs fall back to the default sort and filter rules.
        client.getAttentionList(
                sortConfig?.id ?: NorraRiaAttention.DEFAULT_SORT_RULE,
                filterConfig?.id ?: NorraRiaAttention.DEFAULT_FILTER_RULE,
                quality,
                object : ApiCallback<NorraRiaAttention>() {
                    override fun isCancel(): Boolean {
                        val view = typedView
                        return view != null && view.hasMore()
                    }

                    override fun onDataSuccess(data: NorraRiaAttention?) {
                        LiveLog.logInfo(logTag) { "loadAllAttentionRooms end: success" }
                        // The network type is recorded after a success and -1 after a failure.
                        cachedCount = NetworkUtils4.getNetworkType(BiliContext.getApplication())
                        typedView?.setLoading(false)
                        // The total count is shown only when no filter, or the default one, is
                        // applied.
                        if(filterConfig == null || filterConfig?.id == NorraRiaAttention.DEFAULT_FILTER_RULE) {
                            typedView?.showCount(data?.count ?: 0)
                        }
                        data?.run {
                            // An empty list gives true only under a non-default filter; with no
                            // filter or the default one, it gives false.
                            val hasAttention = if(attentions.isNullOrEmpty()) {
                                filterConfig != null && filterConfig?.id != NorraRiaAttention.DEFAULT_FILTER_RULE
                            } else {
                                true
                            }
                            typedView?.showRefreshing(hasAttention)
                            // The flag is true only for attentionTestType 2.
                            typedView?.showAttention(this, attentionTestType == 2)
                        }
                        // refresh() runs on every success, even when data is null.
                        refresh()
                    }

                    override fun onError(t: Throwable) {
                        LiveLog.logError(logTag, t) { "loadAllAttentionRooms end: failed" }
                        cachedCount = -1
                        typedView?.setLoading(false)
                        typedView?.refresh()
                    }
                }
        )
    }

    override fun checkHasNext(data: NorraRiaAttentionClose): Boolean {
        // Only the value 1 means another page exists; any other value ends paging.
        return data.mHasMore == 1
    }

    override fun doLoad(page: Int, callback: ApiCallback<NorraRiaAttentionClose>) {
        LiveLog.logInfo(logTag) { "loadUnLiveAttentionRooms start" }
        val client = LiveApiClient.getInstance()
        // Offline rooms are requested 20 per page.
        client.getUnLiveRooms(page, 20, callback)
    }

    override fun onDataLoaded(data: NorraRiaAttentionClose) {
        LiveLog.logInfo(logTag) { "loadUnLiveAttentionRooms end" }
        typedView?.showClose(data)
    }

    companion object {
        /**
         * The value is shared by all presenters, and the private setter means only this class
         * writes it.
         */
        var cachedCount: Int = -1
            private set
    }

}
