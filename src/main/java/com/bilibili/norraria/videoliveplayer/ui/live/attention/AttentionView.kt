/*
 * Contract for a screen that displays attention data. Besides the refresh, loading and load-error
 * callbacks it inherits, it receives a count, attention results, close and config payloads, and
 * the refreshing state. showAttention's loadMore flag lets one method serve both kinds of load.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadErrorCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadingCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.Refreshable

interface AttentionView : Refreshable, LoadErrorCallback, LoadingCallback {

    fun showCount(count: Int)

    fun showAttention(attention: NorraRiaAttention, loadMore: Boolean)

    fun showClose(close: NorraRiaAttentionClose)

    fun showConfig(config: NorraRiaAttentionConfig)

    fun showRefreshing(showing: Boolean)
}
