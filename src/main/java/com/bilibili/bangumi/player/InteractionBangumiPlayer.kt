/*
 * Configures the player launch for bangumi episodes that carry interaction data. The launch
 * builder first receives a Bundle through setExtras or bindBundle. start() then builds the
 * PlayerParams, unless the extras flag an automatic episode switch. The inherited parameter
 * building calls the overrides below. They attach the episode's interaction history node, flag the
 * episode as interactive or last, and move its played state forward. The resolve list is cut down
 * to just the current episode.
 */
package com.bilibili.bangumi.player

import android.os.Bundle
import app.player.PlayerLaunchBuilder
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPlayedState
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import tv.danmaku.biliplayer.basic.context.InteractParams
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams

/**
 * 番剧播放器
 */
class InteractionBangumiPlayer: BangumiPlayerDelegate() {

    private var interactionEnabled = true

    /**
     * Calls super.setExtras directly, because the setExtras override below routes back here and
     * would otherwise recurse.
     */
    fun bindBundle(data: Bundle): InteractionBangumiPlayer {
        super.setExtras(data)
        return this
    }

    override fun setExtras(bundle: Bundle): PlayerLaunchBuilder {
        return bindBundle(bundle)
    }

    override fun start(): PlayerLaunchBuilder {
        // Bundle.getBoolean returns false when the key is absent, so params are built unless the
        // extras explicitly set this flag to true. Either way the builder itself is returned.
        if (!extras.getBoolean("bundle_key_is_auto_switch_ep")) { //自动切集时不在此处构建参数
            params = createParams()
            ParamsBundle.fromParams(params).putSerializable("bundle_key_play_started_by_user", true)
            attachFragment()
        }
        return this
    }


    override fun putResolveParams(params: PlayerParams) {
        super.putResolveParams(params)
        val resolveResourceParams = params.videoParams.getResolveParams()
        // Cleared first so that parameters reused from an earlier interactive episode don't keep
        // stale interaction data when this episode has none.
        resolveResourceParams.mInterParam = null
        val episode = this.episode
        if (episode?.interaction != null) {
            // Example: mCid 0 with episode.cid 123 gives targetCid 123.
            val targetCid = if (resolveResourceParams.mCid > 0) resolveResourceParams.mCid else episode.cid //优先使用resolveResourceParams.mCid，否则用episode.cid
            val interaction = episode.interaction
            val historyNode = interaction?.historyNode
            // Without a history node, the node id and cid both fall back to 0.
            val nodeId = historyNode?.getNodeId() ?: 0L
            val newCid = historyNode?.getCid() ?: 0L
            val graphVersion = interaction?.version ?: 0L
            resolveResourceParams.mInterParam =
                InteractParams(nodeId, newCid, targetCid, 0L, graphVersion)
        }
        // Set on every call, whether or not the episode is interactive.
        params.videoParams.mode = 1
    }

    override fun putSeasonExtras(paramsAccessor: ParamsBundle, params: PlayerParams) {
        super.putSeasonExtras(paramsAccessor, params)
        paramsAccessor.putSerializable("bundle_key_bangumi_has_interaction_ep", true)
        //当前集为最后一集时做标记
        val lastEpisode = BangumiSeasonHelper.getEpisodeTitle(sectionIndex, season)
        // Compares episode ids only. The flag is set just when they match; otherwise the key stays
        // unset.
        if (episode?.epid == lastEpisode?.epid) {
            paramsAccessor.putSerializable("bundle_key_bangumi_is_interaction_last_ep", true)
        }
        //是否有进度判定
        episode?.apply {
            // UNPLAY moves to INPLAYING and sets the progress flag. Any other state, including
            // INPLAYING from an earlier call, moves to PLAYED, so repeated calls on the same
            // episode end in PLAYED.
            if (currentPlayerState == BangumiUniformPlayedState.UNPLAY.ordinal) { //未播放过
                currentPlayerState = BangumiUniformPlayedState.INPLAYING.ordinal
                paramsAccessor.putSerializable("bundle_key_bangumi_interaction_has_progress", true)
            } else {
                currentPlayerState = BangumiUniformPlayedState.PLAYED.ordinal
            }
        }
    }

    /**
     * Does not call super. The resolve list is replaced by a single entry holding the current
     * resolve params, with its page index forced to 0.
     */
    override fun putEpisodeListParams(params: PlayerParams) {
        val resolveArray = params.videoParams.resizeResolveParams(1)
        params.videoParams.getResolveParams().mPage = 0
        resolveArray[0] = params.videoParams.getResolveParams()
    }


    companion object {
        private const val TAG2 = "InteractionBangumiPlayer"
    }
}
