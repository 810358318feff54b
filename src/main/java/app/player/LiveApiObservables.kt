/*
 * Wraps callback-style LiveApiClient requests and a Fresco disk-cache prefetch as RxJava 1
 * Observables that emit a single value and then complete, or emit one error. Each
 * Observable.create block starts its request only when subscribed, so every subscription, retry or
 * resubscribe sends a fresh request. In the API wrappers a local canceled flag is set by the
 * emitter's cancellation hook on unsubscribe and is returned from isCanceled to the ApiCallback.
 * BUFFER backpressure mode keeps the value until downstream requests it.
 */
package app.player

import android.os.AsyncTask
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPreReourceInfo
import com.bilibili.norraria.videoliveplayer.net.beans.LiveKvConfigInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLotteryResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomParamV3
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest
import retrofit2.Call
import retrofit2.Response
import rx.Emitter
import rx.Observable

object LiveApiObservables {

/**
 * Loads room info by roomId; it is the only wrapper that also reports HTTP response details to
 * SessionTrackerManager.
 */
fun getRoomInfo(roomParam: LiveRoomParamV3): Observable<NorraRiaRoomInfo> {
    return Observable.create<NorraRiaRoomInfo>({ emitter ->
        var canceled = false
        LiveApiClient.getInstance().getInfoByRoom(roomParam.roomId, object : ApiCallback<NorraRiaRoomInfo>() {
            override fun onDataSuccess(data: NorraRiaRoomInfo?) {
                // The callback's data is nullable and is passed on unchanged, so subscribers may
                // receive null as the single item.
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onResponse(call: Call<GeneralResponse<NorraRiaRoomInfo>>?, response: Response<GeneralResponse<NorraRiaRoomInfo>>) {
                // Runs for each HTTP response, including failing status codes, and reports before
                // super.onResponse continues the normal ApiCallback handling.
                SessionTrackerManager.getInstance().reportDidRequestPlayInfo(roomParam.trackCode.toString(), response.code(), response.message())
                super.onResponse(call, response)
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })
        // The flag is per subscription, so cancelling one subscriber does not affect another
        // subscriber's request.
        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Same single-shot pattern as getRoomInfo, also keyed by roomId, but without session tracking.
 */
fun getRoomUserInfo(roomParam: LiveRoomParamV3): Observable<BiliLiveRoomUserInfo> {
    return Observable.create<BiliLiveRoomUserInfo>({ emitter ->
        var canceled = false
        LiveApiClient.getInstance().getInfoByUser(roomParam.roomId, object : ApiCallback<BiliLiveRoomUserInfo>() {
            override fun onDataSuccess(data: BiliLiveRoomUserInfo?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })
        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Requests the resource identified by hash; a null payload is emitted as is.
 */
fun getPreResource(hash: String): Observable<NorraRiaPreReourceInfo> {
    return Observable.create<NorraRiaPreReourceInfo>({ emitter ->
        var canceled = false
        LiveApiClient.getInstance().getPreResource(hash, object : ApiCallback<NorraRiaPreReourceInfo>() {
            override fun onDataSuccess(data: NorraRiaPreReourceInfo?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })
        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)
}


/**
 * Fetches the config entry for key; like the other wrappers it emits exactly once or errors.
 */
fun getKvConfig(key: String): Observable<LiveKvConfigInfo> {
    return Observable.create<LiveKvConfigInfo>({ emitter ->
        var canceled = false
        LiveApiClient.getInstance().getKvConfig(key, object : ApiCallback<LiveKvConfigInfo>() {
            override fun onDataSuccess(data: LiveKvConfigInfo?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })
        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Emits Unit once the image reaches Fresco's disk cache. No cancellation hook is registered, so
 * unsubscribing does not stop the prefetch.
 */
fun prefetchImage(imageUrl: String): Observable<Unit> {
    return Observable.create<Unit>({ emitter ->
        val request = ImageRequest.fromUri(imageUrl)
        val dataSource = Fresco.getImagePipeline().prefetchToDiskCache(request, null)
        // Subscriber callbacks run on AsyncTask.SERIAL_EXECUTOR, one at a time and off the
        // caller's thread, so UI work downstream needs observeOn.
        dataSource.subscribe(object : BaseDataSubscriber<Void?>() {
            override fun onFailureImpl(dataSource: DataSource<Void?>?) {
                // When dataSource is null or has no failure cause, a plain RuntimeException is emitted,
                // so onError never receives null.
                emitter.onError(dataSource?.failureCause ?: RuntimeException())
                dataSource?.close()
            }

            override fun onNewResultImpl(dataSource: DataSource<Void?>?) {
                emitter.onNext(Unit)
                emitter.onCompleted()
                // In both handlers, emission comes before the data source is closed.
                dataSource?.close()
            }
        }, AsyncTask.SERIAL_EXECUTOR)
    }, Emitter.BackpressureMode.BUFFER)

}

/**
 * Subscribing calls joinPkLottery, so each subscription or retry sends another join request for
 * the same roomId and lotteryId.
 */
fun getPkLotteryResult(roomId: Long, lotteryId: Int): Observable<NorraRiaPKLotteryResult> {
    return Observable.create<NorraRiaPKLotteryResult>({ emitter ->
        var canceled = false

        LiveApiClient.getInstance().joinPkLottery(roomId, lotteryId, object : ApiCallback<NorraRiaPKLotteryResult>() {
            override fun onDataSuccess(data: NorraRiaPKLotteryResult?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })

        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Passes type through to getLotteryAward unchanged; as with the PK variant, each subscription
 * repeats the request.
 */
fun getLotteryResult(roomId: Long, lotteryId: Int, type: String): Observable<NorraRiaLotteryResult> {
    return Observable.create<NorraRiaLotteryResult>({ emitter ->
        var canceled = false

        LiveApiClient.getInstance().getLotteryAward(roomId, lotteryId, type, object : ApiCallback<NorraRiaLotteryResult>() {
            override fun onDataSuccess(data: NorraRiaLotteryResult?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCanceled(): Boolean {
                return canceled
            }
        })

        emitter.setCancellation { canceled = true }
    }, Emitter.BackpressureMode.BUFFER)

}
}
