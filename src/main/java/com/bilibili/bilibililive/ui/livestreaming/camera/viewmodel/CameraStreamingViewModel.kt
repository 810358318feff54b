/*
 * Drives the camera live session: it starts a live using the cached room and area, rewrites the
 * push URL through a configured pattern and asks for speed-up, and turns start failures into error
 * codes and toasts. It also saves per-account camera settings off the main thread and forwards
 * title edits to the repository. The UI watches tipLiveData, errorLiveData and the base events.
 * frontCamera is set by startLive and read later by pushStream, so startLive must come first.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.bilibili.okretro.ApiCallback
import app.player.CarrierUtils
import app.player.ProviderRegistry
import app.player.ResourceIds3
import app.player.ResourceToastMessage
import app.player.RoomTitleUpdater
import app.player.SchedulerProvider
import app.player.TextToastMessage
import app.player.TraceLogger

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.NorraRiaWish
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraConfigStore
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraConfigurationModel
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveStreamingRepository
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingViewModel
import com.bilibili.lib.account.BiliAccount

import java.net.ConnectException

import rx.Observable

import tv.danmaku.android.log.BLog

/**
 * The same repository object is used both as RoomTitleUpdater and, through the cast, as
 * LiveStreamingRepository, so it must implement both.
 */
open class CameraStreamingViewModel(private val mCameraRepository: RoomTitleUpdater) : LiveStreamingViewModel(mCameraRepository as LiveStreamingRepository) {
    companion object {
    }

    var frontCamera: Boolean = false
        private set

    private var accountInfo: BiliAccount? = null

    val tipLiveData = MutableLiveData<Int>()
    val errorLiveData = MutableLiveData<Int>()

    private val configHelper = CameraConfigStore()

    /**
     * Built once from the account id at first access and not refreshed afterwards;
     * isPortraitCamera reads the store again instead of using this.
     */
    val cameraConfigModel: CameraConfigurationModel? by lazy {
        configHelper.getConfiguration(accountId)
    }

    /**
     * Caches the account on the first access that finds an application context; it returns 0 while
     * no account can be obtained.
     */
    val accountId: Long
        get() {
            if (accountInfo == null) {
                val context = BiliContext.getApplication()
                if (context != null) {
                    accountInfo = BiliAccount.getInstance(context)
                }
            }

            return if (accountInfo != null) {
                accountInfo!!.getMid()
            } else {
                0
            }
        }

    /**
     * Does nothing unless both room info and area are loaded. The live state is set to 1 before
     * the request is sent.
     */
    fun startLive(parentAreaId: Int, frontCamera: Boolean) {
        if (roomInfo.value != null && area.value != null) {
            this.liveState.value = 1
            this.frontCamera = frontCamera
            val carrier = CarrierUtils.carrierName(frontCamera)
            startLive(roomInfo.value!!.room_id, area.value!!.areaId, parentAreaId, carrier, 1)
        }
    }

    /**
     * If the pattern rewrites the URL, the rewritten URL is pushed and no speed-up tip is shown.
     * The speed-up tip appears only when the server asks for speed-up and no rewrite happened. The
     * server's isNeedSeepUp flag is still passed on either way.
     */
    fun pushStream(startLiveInfo: LiveStreamingRoomStartLiveInfo) {

        var originUrl = startLiveInfo.fullUrl
        val ipHostUrl = replaceHostWithIp(originUrl)
        if (ipHostUrl != null) {
            originUrl = ipHostUrl
        }

        val speedUpInfo = LiveStreamingSpeedUpInfo()
        speedUpInfo.url = originUrl
        if (startLiveInfo.isNeedSeepUp && ipHostUrl == null) {
            tipLiveData.value = ResourceIds3.StringRes2.tip_room_speedup
            if (!LayoutStyleUtil.isBiliApp2()) {
                TraceLogger.getInstance().trace("CameraStreamingViewModel", "query cdn speed addr")
            }

        } else {
            if (!LayoutStyleUtil.isBiliApp2()) {
                TraceLogger.getInstance().trace("CameraStreamingViewModel", "push with origin addr")
            }
        }


        requestSpeedUp(startLiveInfo.rtmp.newLink, originUrl, frontCamera, startLiveInfo.isNeedSeepUp, false)
    }

    /**
     * Unwraps at most one level of cause. For example, code -801 sets errorLiveData to 4099 and
     * counts as handled. Any other code, or a non-API error, produces a toast through reportError
     * and then 500. tipLiveData is reset to 0 in every case.
     */
    fun mapStartLiveError(e: Throwable) {
        val error = if (e is LiveBiliApiException) {
            e
        } else if (e.cause is LiveBiliApiException) {
            e.cause as LiveBiliApiException
        } else {
            null
        }
        var handled = false
        if (error != null) {
            when (error.mCode) {
                -701 -> {
                    errorLiveData.value = 4097
                    handled = true
                }

                -801 -> {
                    errorLiveData.value = 4099
                    handled = true
                }

                -802 -> {
                    errorLiveData.value = 4100
                    handled = true
                }

                else -> reportError(error)
            }

        } else {
            reportError(e)
        }

        tipLiveData.value = 0
        if (!handled) {
            errorLiveData.value = 500
        }
    }

    /**
     * An API message is shown only if it is non-empty and does not contain "ServerError". A
     * ConnectException cause gives the no-network toast; everything else gives the generic
     * open-failure toast.
     */
    private fun reportError(e: Throwable) {
        if (e is LiveBiliApiException) {
            val error: LiveBiliApiException = e
            val msg = error.message
            if (!TextUtils.isEmpty(msg) && !msg!!.contains("ServerError")) {
                getEvents().value = TextToastMessage(msg)
            } else {
                getEvents().value = ResourceToastMessage(ResourceIds3.StringRes2.tip_room_open_fail)
            }
        } else if (e.cause is ConnectException) {
            getEvents().value = ResourceToastMessage(ResourceIds3.StringRes2.tip_no_network)
        } else {
            getEvents().value = ResourceToastMessage(ResourceIds3.StringRes2.tip_room_open_fail)
        }
    }

    /**
     * The strategy's name is used as a regex and its description as the replacement. It returns
     * null when either is empty or the regex throws. If the pattern simply doesn't match, the
     * unchanged URL comes back non-null, so pushStream still treats it as rewritten.
     */
    private fun replaceHostWithIp(url: String): String? {
        val iConfig = ProviderRegistry.getStrategy()
        if (!TextUtils.isEmpty(iConfig.name) && !TextUtils.isEmpty(iConfig.description)) {
            try {
                return Regex(iConfig.name).replace(url, iConfig.description)
            } catch (e: Exception) {
                return null
            }

        }
        return null
    }

    /**
     * Each call returns a new LiveData that is only filled if the request succeeds.
     */
    fun fetchWishes(): MutableLiveData<NorraRiaWish> {
        val wishes = MutableLiveData<NorraRiaWish>()
        LiveStreamApi.getInstance().fetchMyWishBottleList(WishSubscriber(wishes))
        return wishes
    }

    fun isRoomInfoEmpty(): Boolean {
        return roomInfo.value == null
    }

    fun updateRoomTitle(roomId: Long, roomTitle: String) {
        mCameraRepository.updateRoomTitle(roomId, roomTitle, getEvents())
    }

    /**
     * Reads the store on every call; switchCamera stores 1 for the front camera, so this is true
     * after switching to front.
     */
    fun isPortraitCamera(): Boolean {
        return configHelper.getConfiguration(accountId).cameraOrantation == 1
    }

    /**
     * The save runs on the io scheduler with no subscriber callbacks, so callers get no completion
     * signal, and failures are only logged. The same pattern is used for updateCameraConfig.
     */
    fun switchCamera(front: Boolean) {
        Observable.create(Observable.OnSubscribe<Void> {
            try {
                configHelper.saveCameraOrientation(accountId, if (front) 1 else 0)
            } catch (e: Exception) {
                BLog.e("CameraStreamingViewModel", e.toString())
            }
        }).subscribeOn(SchedulerProvider.ioScheduler()).observeOn(SchedulerProvider.mainScheduler()).subscribe()
    }

    fun updateCameraConfig(beautyLevel: Int, orientationLandscape: Boolean) {
        Observable.create(Observable.OnSubscribe<Void> {
            try {
                configHelper.saveBeautyLevel(accountId, beautyLevel, orientationLandscape)
            } catch (e: Exception) {
                BLog.e("CameraStreamingViewModel", e.toString())
            }
        }).subscribeOn(SchedulerProvider.ioScheduler()).observeOn(SchedulerProvider.mainScheduler()).subscribe()
    }

    /**
     * Posts the result with setValue, which LiveData allows only on the main thread. On error the
     * LiveData is never set.
     */
    class WishSubscriber(private val liveData: MutableLiveData<NorraRiaWish>) : ApiCallback<NorraRiaWish>() {
        override fun onDataSuccess(wish: NorraRiaWish?) {
            liveData.value = wish
        }

        override fun onError(t: Throwable?) {

        }
    }
}
