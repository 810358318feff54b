/*
 * Resolves a playable URL response for an AudioSource as an Observable that emits exactly one
 * AdaptedResult or one PlayerException. When online, it either reuses the previous response by
 * moving to its next URL, or fetches a fresh one through a router-provided ApiCall and maps the
 * server code to success, offline, limited or a generic failure. When offline or after an
 * IOException, it falls back to the previous response. Every emitted response first goes through
 * adaptResponse, which chains the FreeStreamProcessor adapters and rejects an invalid result.
 * Along the way it updates the source's limited and off flags and its time splits.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.content.Context
import android.os.Bundle
import app.player.ApiCall
import app.player.NetworkMonitor
import com.bilibili.lib.router.Router
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerException
import com.bilibili.okretro.BiliApiParseException
import java.io.IOException
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Emitter
import rx.Observable
import rx.exceptions.Exceptions
import tv.danmaku.android.log.BLog

/**
 * The adapters are applied in sequence by adaptResponse, each receiving the previous adapter's
 * output.
 */
class AudioUrlHelper(private val context: Context, vararg adapters: FreeStreamProcessor) {
    /**
     * Sorting descending means the adapter with the highest stream type runs first; for types 3, 1
     * and 2 the order is 3, 2, 1.
     */
    private val adapters = adapters.sortedByDescending { it.getStreamType() }

    fun queryAudioUrl(
        mediaSource: AudioSource,
        urlResponse: UrlResponseV2?
    ): Observable<AdaptedResult<UrlResponseV2>> {
        // The work runs synchronously on the subscribing thread, including the blocking network
        // call, and each path ends with either onNext plus onCompleted or onError.
        return Observable.create({ emitter ->
            try {
                // Without a network, the branch at the bottom reuses the previous response instead
                // of querying.
                if (NetworkMonitor.getInstance().isOnlineNetwork) {
                    //确认音质未变
                    if (UrlResponseV2.shouldRetry(urlResponse) && mediaSource.qualityType == urlResponse!!.urlType) {
                        BLog.d(
                            "mt_audio_dynamic_url",
                            "shouldRetry urlResponse: $urlResponse"
                        )
                        // apply mutates the caller's response object, so moving indexOfUrlToUse
                        // from 0 to 1 is also visible to whoever holds that response.
                        val result = adaptResponse(mediaSource.id, urlResponse.apply { indexOfUrlToUse += 1 }, true)
                        // A retry that leaves no current URL after adaptation fails instead of
                        // emitting an unusable response.
                        if (UrlResponseV2.getCurrentUrl(result.value) == null) {
                            throw PlayerException(0, mediaSource, null, 349857239)
                        }
                        // Both splits are recorded back to back because this path makes no network
                        // request.
                        mediaSource.recordTimeSplit(1) //1 uri fetched
                        mediaSource.recordTimeSplit(2)
                        emitter.onNext(result)
                        emitter.onCompleted()
                        return@create
                    }
                    // Privilege is always 2, and an unset quality of -1 is sent as 1 while any
                    // other value passes through, so quality 2 stays 2.
                    val call = routeQuery(mediaSource.id, 2,  if(mediaSource.qualityType==-1) 1 else mediaSource.qualityType)
                    // Unsubscribing cancels an in-flight call, which makes the blocking execute
                    // below end early.
                    emitter.setCancellation { if (call != null && !call.isCanceled) call.cancel() }
                    BLog.d(
                        "mt_audio_dynamic_url",
                        "queryUrl:  should query $mediaSource"
                    )
                    val response = try {
                        call!!.execute().also {
                            mediaSource.recordTimeSplit(1) //1 uri fetched
                        }
                    } catch (e: IOException) {
                        BLog.d(
                            "mt_audio_dynamic_url",
                            "queryUrl fail: $mediaSource exception : $e"
                        )
                        //处理失败 尝试使用旧的
                        val result = adaptResponse(mediaSource.id, urlResponse, false)
                        // On an IOException the previous response is adapted with firstSuccess
                        // false and the IOException becomes the cause only if no usable URL is
                        // left; this path leaves limited and off untouched and records no second
                        // split.
                        if (UrlResponseV2.getCurrentUrl(result.value) == null) {
                            throw PlayerException(0, mediaSource, e, 349857239)
                        }
                        emitter.onNext(result)
                        emitter.onCompleted()
                        return@create
                    } catch (e: BiliApiParseException) {
                        BLog.d(
                            "mt_audio_dynamic_url",
                            "queryUrl api response return fail: $mediaSource"
                        )
                        // A parse failure is not retried with the previous response, unlike an
                        // IOException.
                        throw PlayerException(0, mediaSource, e, 349857239)
                    }
                    val generalResponse = response.body()
                    // A response without a body is treated as a generic failure.
                    if (generalResponse == null) {
                        BLog.d(
                            "mt_audio_dynamic_url",
                            "queryUrl api generalResponse return null: $mediaSource"
                        )
                        throw PlayerException(
                            0,
                            mediaSource,
                            Throwable("queryUrl api generalResponse return null"),
                            349857239
                        )
                    }
                    when {
                        generalResponse.code == 0 && generalResponse.data != null -> {
                            val responseData = generalResponse.data!!
                            if(responseData.urlType!=mediaSource.qualityType ) {
                                //url type incorrect
                            }
                            // sid is overwritten with the requested id so the response is tied to
                            // this audio.
                            responseData.sid = mediaSource.id
                            BLog.d(
                                "mt_audio_dynamic_url",
                                "query success urlResponse: $responseData"
                            )
                            // A successful fetch clears limited and off flags left over from
                            // earlier failures.
                            mediaSource.limited = false
                            mediaSource.off = false
                            //处理成功
                            val result = adaptResponse(mediaSource.id, responseData, true)
                            if (UrlResponseV2.getCurrentUrl(result.value) == null) {
                                throw PlayerException(0, mediaSource, null, 349857239)
                            }
                            mediaSource.recordTimeSplit(2)
                            emitter.onNext(result)
                            emitter.onCompleted()
                            return@create
                        }
                        // 7201008 is a separate value outside both ranges below; it gives error
                        // type 1, while 72010086 to 72010089 give type 8, and both mark the source
                        // off and pass the server message and code.
                        generalResponse.code == 7201008 || isOfflineCode(generalResponse.code.toLong()) -> {
                            BLog.d(
                                "mt_audio_dynamic_url",
                                "queryUrl api response return music offline: $mediaSource"
                            )
                            mediaSource.off = true
                            throw PlayerException(
                                if (isOfflineCode(generalResponse.code.toLong())) {
                                    8
                                } else {
                                    1
                                }, mediaSource, Throwable(generalResponse.msg), generalResponse.code
                            )
                        }
                        // Codes 72010080 to 72010085 mark the source limited and give error type
                        // 7.
                        isLimitedCode(generalResponse.code.toLong()) -> {
                            BLog.d(
                                "mt_audio_dynamic_url",
                                "queryUrl api response return music limited: $mediaSource"
                            )
                            mediaSource.limited = true
                            throw PlayerException(
                                7,
                                mediaSource, Throwable(generalResponse.msg), generalResponse.code
                            )
                        }
                        else -> {
                            // Any other code, including 0 with null data, gives error type 0 with
                            // the server's code.
                            BLog.d(
                                "mt_audio_dynamic_url",
                                "queryUrl api response return other fail code: ${generalResponse.code}  $mediaSource"
                            )
                            throw PlayerException(
                                0,
                                mediaSource,
                                Throwable(generalResponse.msg),
                                generalResponse.code
                            )
                        }
                    }
                } else {
                    //处理失败 尝试使用旧的
                    val result = adaptResponse(mediaSource.id, urlResponse, false)
                    // The offline fallback clears limited and off, unlike the IOException
                    // fallback.
                    if (UrlResponseV2.getCurrentUrl(result.value) == null) {
                        throw PlayerException(0, mediaSource, null, 349857239)
                    }
                    mediaSource.limited = false
                    mediaSource.off = false
                    emitter.onNext(result)
                    emitter.onCompleted()
                    return@create
                }
            } catch (e: PlayerException) {
                // adaptResponse throws without a source, so every caught PlayerException is given
                // this source as its token before it reaches onError.
                e.token = mediaSource
                Exceptions.throwIfFatal(e)
                emitter.onError(e)
            }
        }, Emitter.BackpressureMode.DROP)
    }

    /**
     * Starts from the given response or a fresh UrlResponseV2 for the id when it is null, then
     * feeds it through every adapter; the first adapter exception stops the chain and is returned
     * in the result rather than thrown. With three adapters where the second throws, the third is
     * skipped and the value is the first adapter's output. Only an invalid final response makes it
     * throw.
     */
    private fun adaptResponse(
        audioId: Long,
        urlResponse: UrlResponseV2?,
        firstSuccess: Boolean
    ): AdaptedResult<UrlResponseV2> {
        var tempUrlResponse: UrlResponseV2 = urlResponse ?: UrlResponseV2(audioId)
        var thrown: Exception? = null
        for (adapter in adapters) {
            try {
                tempUrlResponse = adapter.processResponse(tempUrlResponse, firstSuccess)
            } catch (e: Exception) {
                thrown = e
                break
            }
            // Logged only after an adapter succeeded.
            BLog.d(
                "mt_audio_dynamic_url",
                "Adapt urlResponse: $tempUrlResponse"
            )
        }
        if (!tempUrlResponse.isValid) {
            BLog.d(
                "mt_audio_dynamic_url",
                "Adapt fail urlResponse: $tempUrlResponse"
            )
            throw PlayerException(0, null, null, 349857239)
        }
        return AdaptedResult(tempUrlResponse, thrown)
    }

    /**
     * Packs id, privilege and quality into a Bundle for the router action; the generic cast is
     * unchecked, so a wrong element type shows only when the body is used.
     */
    private fun routeQuery(
        audioId: Long,
        privilegeAct: Int,
        qualityType: Int
    ): ApiCall<AudioGeneralResponse<UrlResponseV2>>? {
        val bundle = Bundle().apply {
            putLong("key_audio_id", audioId)
            putInt("key_privile_act", privilegeAct)
            putInt("key_quality_type", qualityType)
        }
        return Router.getGlobal().withContext(context).withExtras(bundle).open("action://multitype-player/audio/url") as ApiCall<AudioGeneralResponse<UrlResponseV2>>?
    }

    @BaseUrl("https://api.bilibili.com/")
    interface UrlApiService {
        /**
         * Declares the GET endpoint with mid, songid, privilege, quality and access_key query
         * parameters.
         */
        @GET("audio/music-service-c/url")
        fun queryDynamicUrl(
            @Query("mid") mid: Long,
            @Query("songid") songId: Long,
            @Query("privilege") privilege: Int,
            @Query("quality") quality: Int,
            @Query("access_key") access_key: String
        ): ApiCall<AudioGeneralResponse<UrlResponseV2>>
    }

    companion object {
        /**
         * Both ranges are inclusive and adjacent: six limited codes and four offline codes, with
         * no overlap.
         */
        fun isLimitedCode(code: Long) = code in 72010080..72010085
        fun isOfflineCode(code: Long) = code in 72010086..72010089
    }
}
