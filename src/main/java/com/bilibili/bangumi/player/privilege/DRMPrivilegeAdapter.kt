/*
 * Periodically asks the server whether a cacheable episode may still be played, and stops playback
 * when it may not. Polling starts on the first start after preparation and on each resume. It is
 * cancelled on pause, completion, error and activity destruction. onPrepared resets the per-item
 * state that startCheck reads. The companion runs a background root check into isRootDevice;
 * isRootQualityLimit combines that flag with the remote drm_quality cap, and getRootCanPlayIndex
 * picks the best index below the cap.
 */
package com.bilibili.bangumi.player.privilege

import android.os.Build
import android.util.Log
import app.player.BangumiHelper
import app.player.EventHub
import app.player.PlayerContext2
import app.player.RemoteConfig
import app.player.ResourceIds2
import app.player.RootUtils
import app.player.StreamQuality
import app.player.TestBuildUtils
import app.player.ToastHelper
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.BangumiPlayerCheck
import com.bilibili.bangumi.data.support.BangumiApi
import com.bilibili.commons.StringUtils
import com.bilibili.lib.media.resource.PlayIndex
import retrofit2.Response
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.basic.context.VideoViewParams
import tv.danmaku.ijk.media.player.IMediaPlayer

class DRMPrivilegeAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
  private val apiService = ServiceLocator.getService(BangumiApi::class.java)
  /**
   * Holds the active polling stream. When it is null or unsubscribed, no check is running and
   * startCheck may begin one.
   */
  private var subscribe: Subscription? = null
  /**
   * Set once a check has denied playback, so later resumes on the same item do not restart
   * polling; cleared in onPrepared.
   */
  private var hasStopped = false
  private var seasonId: Long = 0
  private var isDrmRes = false

  override fun onAttached() {
    super.onAttached()
    registerEvent(this,
      "DemandPlayerEventFirstStartAfterPrepared", // 首次开始播放
      "BasePlayerEventPlayPauseToggle")  // 开始播放、暂停 Boolean  true: 继续播放、false: 暂停
    Log.d("WQ", "onAttached")
  }

  override fun onPrepared(mp: IMediaPlayer?) {
    super.onPrepared(mp)
    Log.d("WQ", "onPrepared")
    // A new item is being prepared, so any polling for the previous item is dropped before its
    // state is replaced.
    subscribe?.unsubscribe()
    hasStopped = false

    val curResource = playerParams?.videoParams?.mediaResource
    isDrmRes = VideoViewParams.isCacheable(curResource)
    seasonId = playerParams?.videoParams?.resolveParams?.seasonId ?: 0
  }

  override fun onEvent(event: String?, vararg args: Any) {
    event ?: return
    when (event) {
      "BasePlayerEventPlayPauseToggle" -> {  // 开始播放、暂停 Boolean  true: 继续播放、false: 暂停
        // Only a Boolean true counts as resuming; any other first argument is treated as a pause.
        val isPlaying = args[0] == true
        if (isPlaying) {
          Log.d("WQ", "恢复播放 $event $args")
          startCheck()
        } else {
          subscribe?.unsubscribe()
          Log.d("WQ", "暂停 $event $args")
        }
      }

      "DemandPlayerEventFirstStartAfterPrepared" -> {
        Log.d("WQ", "FirstStartAfterPrepared $event")
        startCheck()
      }
    }

  }

  @Synchronized private fun startCheck() {
    val resource = playerParams?.videoParams?.mediaResource
    // Cacheable resources below KITKAT are refused outright with a toast, before any network
    // check.
    if (VideoViewParams.isCacheable(resource) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      ToastHelper.showLong(context, ResourceIds2.String2.bangumi_drm_check_low_system_ver)
      stopPlayback()
      return
    }

    val index = resource?.playIndex
    // No polling happens when a rooted device is playing above the allowed quality, or when the
    // item was already stopped by a failed check.
    if (isRootQualityLimit(index, playerParams) || hasStopped) {
      return
    }

    if (subscribe == null || subscribe!!.isUnsubscribed) {
      // Fills in the item state if startCheck runs before onPrepared has recorded a season id.
      if (seasonId <= 0) {
        val res = playerParams?.videoParams?.mediaResource
        isDrmRes = VideoViewParams.isCacheable(res)
        seasonId = playerParams?.videoParams?.resolveParams?.seasonId ?: 0
      }

      if (isDrmRes && seasonId > 0) {

        // Fires immediately, then every 15 minutes (every 15 seconds in test builds). The blocking
        // check runs on the io scheduler, and the result is handled on the main thread.
        subscribe = Observable.interval(0, 15,
          if (TestBuildUtils.isTestBuild()) TimeUnit.SECONDS else TimeUnit.MINUTES, Schedulers.io())
          .map {
            check()
          }.doOnUnsubscribe {
            Log.d("WQ", "取消检测IP") // 退出、异常时取消
          }.observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            Log.d("WQ", "检测IP")
            // On denial, the server's message is toasted, or a default string when that message is
            // empty. Playback then stops, and hasStopped keeps later resumes from polling again.
            if (!it.allowPlay) {
              val toast = if (StringUtils.isEmpty(it.errorMsg)) {
                context?.getString(ResourceIds2.String2.bangumi_drm_check_fail_default_toast) ?: ""
              } else {
                it.errorMsg

              }

              ToastHelper.showShort(context, toast)
              stopPlayback()
              hasStopped = true
              subscribe?.unsubscribe()
            }

          }, CheckErrorHandler(this))
      }
    }
  }


  override fun onCompletion(mp: IMediaPlayer?) {
    super.onCompletion(mp)
    subscribe?.unsubscribe()
    Log.d("WQ", "onCompletion")
  }

  override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
    Log.d("WQ", "onError")
    subscribe?.unsubscribe()
    return super.onError(mp, what, extra)
  }

  override fun onActivityDestroy() {
    subscribe?.unsubscribe()
    super.onActivityDestroy()
  }

  /**
   * Runs the request synchronously on the calling thread. An exception, a null or unsuccessful
   * response, or a missing body or result all yield a default-constructed BangumiPlayerCheck.
   */
  private fun check(): BangumiPlayerCheck {
    var res: Response<BangumiApiResponse<BangumiPlayerCheck>>? = null
    try {
      val requestCall = apiService.checkDrmPlayable(seasonId, BangumiHelper.getAccountToken())
      res = requestCall.execute()
    } catch (ignore: Exception) {
      // 请求失败时按不允许播放处理
    }
    if (res == null || !res.isSuccessful) {
      return BangumiPlayerCheck()
    }
    return res.body()?.result ?: BangumiPlayerCheck()
  }

  /**
   * Receives stream errors, which end the polling; it only logs them, adding a toast in test
   * builds.
   */
  private class CheckErrorHandler(private val adapter: DRMPrivilegeAdapter) : Action1<Throwable> {
    override fun call(e: Throwable) {
      TestBuildUtils.runInTest {
        ToastHelper.showLong(adapter.context, "测试信息：check发生异常: $e")
      }
      Log.d("WQ", "发生错误 $e")
    }
  }

  companion object {

    /**
     * 以下字段是服务器下发的
     */
    private const val DRM_QUALITY_LIMIT = "drm_quality"

    /**
     * 是否超出允许支持的最高画质
     */
    @JvmStatic
    fun isRootQualityLimit(index: PlayIndex?, playerParams: PlayerParams?): Boolean {
      // Returns true only when all of these hold: an index exists, drm_quality is nonzero, the
      // resource is cacheable, the device is rooted, and the parsed id is positive and above the
      // cap. For example, with a cap of 64, an id of 80 is limited and an id of 32 is not.
      index ?: return false
      val supportDrm = RemoteConfig.getInstance().getInt(DRM_QUALITY_LIMIT)
      if (supportDrm == 0) {
        return false
      }
      // 不是缓存资源
      val curResource = playerParams?.videoParams?.mediaResource
      if (!VideoViewParams.isCacheable(curResource)) {
        return false
      }
      val index1 = StreamQuality.parseTrailingId(index.typeTag)
      return (isRootDevice && index1 > 0 && index1 > supportDrm)
    }

    /**
     * 返回低于配置上限的最高画质所在的下标，没有则返回-1
     */
    @JvmStatic
    fun getRootCanPlayIndex(playIndexList: List<PlayIndex?>?): Int {
      // Keeps the position of the highest id strictly below the cap, skipping ids that parse to
      // -1. With a cap of 64 and ids [16, 64, 32], 64 is excluded and index 2 is returned. Among
      // equal ids the earlier position wins, and a null list gives -1.
      val supportDrm = RemoteConfig.getInstance().getInt(DRM_QUALITY_LIMIT)
      var bestQuality = -1
      var currentQuality = -1
      if (playIndexList != null) {
        for (i in playIndexList.indices) {
          val playIndex = playIndexList[i]
          val index1 = StreamQuality.parseTrailingId(playIndex?.typeTag)
          if (index1 != -1 && index1 < supportDrm && index1 > currentQuality) {
            bestQuality = i
            currentQuality = index1
          }
        }
      }
      return bestQuality
    }

    /***
     * 以下字段是app产生的
     */
    internal var isRootDevice = false

    /**
     * Runs once, when the companion is first loaded. isRootDevice stays false until the io-thread
     * result arrives, and an error also leaves it false.
     */
    init {
      Single.create(RootChecker)
        .subscribeOn(Schedulers.io())
        .subscribe(RootResultConsumer, RootErrorConsumer)
    }
  }

  private object RootChecker : Single.OnSubscribe<Boolean> {

    override fun call(t: SingleSubscriber<in Boolean>) {
      checkRoot(t)
    }

    private fun checkRoot(t: SingleSubscriber<in Boolean>) {
      try {
        t.onSuccess(RootUtils.isRooted())
      } catch (e: Exception) {
        t.onError(e)
      }
    }
  }

  private object RootResultConsumer : Action1<Boolean> {

    override fun call(t: Boolean) {
      storeRootResult(t)
    }

    private fun storeRootResult(t: Boolean) {
      isRootDevice = t
    }
  }

  private object RootErrorConsumer : Action1<Throwable> {

    override fun call(t: Throwable) {
      onRootError(t)
    }

    private fun onRootError(t: Throwable) {
      isRootDevice = false
    }
  }
}
