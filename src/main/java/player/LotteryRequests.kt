package player

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLotteryResult
import com.bilibili.okretro.ApiCallback
import rx.Emitter
import rx.Observable

/** Draws a room's gift lottery (its raffle id and type): the award, or the request's error. */
fun getLotteryResult(roomId: Long, raffleId: Int, type: String?): Observable<NorraRiaLotteryResult?> {
    return Observable.create({ emitter ->
        LiveApiClient.getInstance().getLotteryAward(roomId, raffleId, type, object : ApiCallback<NorraRiaLotteryResult>() {
            override fun onSuccess(data: NorraRiaLotteryResult?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable) {
                emitter.onError(t)
            }
        })
    }, Emitter.BackpressureMode.BUFFER)
}

/** Joins a room's PK lottery (its id): the award, or the request's error. */
fun getPkLotteryResult(roomId: Long, raffleId: Int): Observable<NorraRiaPKLotteryResult?> {
    return Observable.create({ emitter ->
        LiveApiClient.getInstance().joinPkLottery(roomId, raffleId, object : ApiCallback<NorraRiaPKLotteryResult>() {
            override fun onSuccess(data: NorraRiaPKLotteryResult?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable) {
                emitter.onError(t)
            }
        })
    }, Emitter.BackpressureMode.BUFFER)
}
