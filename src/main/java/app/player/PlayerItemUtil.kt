/*
 * Builds and starts a player item for a single live URL. createPlayerItem wraps the URL in an
 * asset of one stream holding one segment, builds config params from optimization flags, the
 * codec-mode preference and IjkOptionsHelper, then runs init, attaches the tracker listener,
 * initializes the tracker and starts, in that order. Player callbacks are bound to the
 * LiveBusinessThreads callback looper.
 */
package app.player

import android.content.Context
import com.bilibili.norraria.blps.core.business.LiveBusinessThreads
import com.bilibili.norraria.blps.core.business.PlayerOptimizationFlags
import com.bilibili.norraria.playercore.videoview.BaseLiveVideoView
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IjkMediaAsset
import tv.danmaku.ijk.media.player.IjkMediaConfigParams
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem

/**
 * 播放器实例化工具类，完成IjkMediaAsset相关信息的构造
 */
object PlayerItemUtil {

/**
 * Tracker events are tied to the caller's session and sessionStartTime, so the caller must supply
 * the values of the session in progress.
 */
fun createPlayerItem(context: Context, playUrl: String, enableH265: Boolean?, session: String, sessionStartTime: Long): IjkMediaPlayerItem {
    val asset = createAsset(playUrl, enableH265)
    val configParams = createConfigParams(context)

    val playerItem = IjkMediaPlayerItem(AppLibLoader.getInstance(context), context, LiveBusinessThreads.getCallbackLooper(), 1)

    BLog.i(BaseLiveVideoView.TAG, "create IjkMediaPlayerItem")
    // init must come before the tracker setup and start below, because they act on the configured
    // item.
    playerItem.init(asset, configParams)
    val listener = MisakaTrackerReporter.getInstance()
    playerItem.setOnTrackerListener(listener)
    val biType = 2
    val sdkVersion = BuildInfo.getVersionInfo()
    val proxyPolicy = 0
    val liveRefer = "live"
    val timeConsume = 0L
    val playerExtraSettings = IjkOptionsHelper.getTrackerOptions()

    // The fixed values above (biType, proxyPolicy, the "live" refer, zero timeConsume) are passed
    // for every item. Only session, sessionStartTime, the version and the helper's options vary.
    playerItem.initIjkMediaPlayerTracker(session, biType, sdkVersion, proxyPolicy, liveRefer, timeConsume, sessionStartTime, playerExtraSettings)
    playerItem.start()
    return playerItem
}

/**
 * The asset always holds exactly one stream with exactly one segment for playUrl.
 */
fun createAsset(playUrl: String, enableH265: Boolean?): IjkMediaAsset {
    val segments = ArrayList<IjkMediaAsset.MediaAssertSegment>()
    segments.add(createSegment(playUrl))

    val streams = ArrayList<IjkMediaAsset.MediaAssetStream>()
    streams.add(createStream(segments, enableH265))

    return createAssetFromStreams(streams)
}

fun createSegment(url: String): IjkMediaAsset.MediaAssertSegment =
    IjkMediaAsset.MediaAssertSegment.Builder(url, 0)
        .setSize(-1)
        .build()

fun createStream(segments: List<IjkMediaAsset.MediaAssertSegment>, enableH265: Boolean?): IjkMediaAsset.MediaAssetStream {
    // The nullable flag picks the stream codec: true gives H265, false gives H264, and null leaves
    // it UNKNOWN.
    val codecType = when (enableH265) {
        null -> IjkMediaAsset.VideoCodecType.UNKNOWN
        true -> IjkMediaAsset.VideoCodecType.H265
        false -> IjkMediaAsset.VideoCodecType.H264
    }
    return IjkMediaAsset.MediaAssetStream.Builder(IjkMediaAsset.StreamType.NORMAL, codecType, 16)
        .setMediaAssertSegments(segments)
        .build()
}

fun createAssetFromStreams(streams: List<IjkMediaAsset.MediaAssetStream>): IjkMediaAsset =
    IjkMediaAsset.Builder(streams, 16, 16).build()

fun createConfigParams(context: Context): IjkMediaConfigParams {
    // The optimization flag becomes 1 or 0 for mMultiBufferingControl below.
    val buffEnable = if (PlayerOptimizationFlags.isBufferOptimized()) {
        BLog.i("PlayerItemUtil", "support ijk buffer control")
        1
    } else {
        0
    }

    val params = IjkMediaConfigParams().apply {
        mInitCacheTime = 1000
        // codec modes 0 and 4 use the hardware decoder
        mEnableHwCodec = when (MainSettingsStore.getInstance().getInteger(context, context.getString(R.string.pref_player_codecMode_key), 0)) {
            0,
            4 -> true
            else -> false
        }
        mStartOnPrepared = true
        mTcpConnetTimeOut = IjkOptionsHelper.getTcpConnectTimeout()
        mTcpReadWriteTimeOut = IjkOptionsHelper.getTcpReadWriteTimeout()
        mUseNewFindStreamInfo = IjkOptionsHelper.getIjkLiveNewFindStreamInfo()
        mEnableDecodeSwitch = IjkOptionsHelper.isDecodeSwitchEnabled()
        mLiveDelayTime = 0
        mMultiBufferingControl = buffEnable

        // Set independently of the stream's codecType from createStream: this comes from
        // IjkOptionsHelper, not from the enableH265 argument.
        mEnableH265Codec = IjkOptionsHelper.isH265Enabled(context)
    }
    return params
}
}
