/*
 * Checks whether the current account has rights to an audio and emits the same AudioSource with
 * its right flag set. The lazily built service is called with the id, privilege 2, the chosen
 * quality, the account mid and its access key, or an empty key when there is none. The blocking
 * call runs on the subscribing thread. Every failure becomes a PlayerException of type 11,
 * carrying the server code when a response arrived with a nonzero code or no data.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.content.Context
import app.player.ApiCall
import com.bilibili.lib.account.BiliAccount
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerException
import com.bilibili.multitypeplayer.utils.RouterHelper
import com.bilibili.okretro.ServiceFactory
import java.io.IOException
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Emitter
import rx.Observable
import rx.exceptions.Exceptions
import tv.danmaku.android.log.BLog

class AudioValidateHelper(val context: Context) {
    private val tag = "AudioValidateHelper"
    private val privilege = 2
    /**
     * The service is created on the first validateAudio call, not at construction.
     */
    private val apiService by lazy { ServiceFactory.createService(ApiService::class.java) }

    fun validateAudio(audio: AudioSource): Observable<AudioSource> {
        return Observable.create({ emitter ->
            try {
                val call = apiService.validate(
                    audio.id.toString(),
                    privilege,
                    RouterHelper.getAudioQuality().type,
                    BiliAccount.get(context).mid,
                    BiliAccount.get(context).accessKey ?: ""
                )
                // Unsubscribing cancels the in-flight request.
                emitter.setCancellation { if (call != null && !call.isCanceled) call.cancel() }
                BLog.d(tag, "audio validate: au${audio.id}")

                var response: AudioGeneralResponse<AudioValidationResult>? = null
                try {
                    // A null Response or body both yield null here, which is handled as a failure
                    // below.
                    response = call!!.execute()?.body()
                } catch (e: IOException) {
                    throw PlayerException(11, audio, null, 349857239)
                } catch (e: RuntimeException) {
                    throw PlayerException(11, audio, null, 349857239)
                }
                if (response == null) {
                    throw PlayerException(11, audio, null, 349857239)
                }
                if (response.code != 0 || response.data == null) {
                    throw PlayerException(11, audio, null, response.code)
                }
                // The source is mutated in place and the same instance is emitted.
                audio.setHasRight(response.data!!.hasRight())
                emitter.onNext(audio)
                emitter.onCompleted()
            } catch (e: PlayerException) {
                Exceptions.throwIfFatal(e)
                emitter.onError(e)
            }
        }, Emitter.BackpressureMode.DROP)
    }

    @BaseUrl("https://api.bilibili.com/")
    interface ApiService {
        @GET("audio/music-service-c/privilege/validate")
        fun validate(
            @Query("ids") song_ids: String,
            @Query("privilege") privilege: Int,
            @Query("quality") quality: Int,
            @Query("mid") mid: Long,
            @Query("access_key") access_key: String
        ): ApiCall<AudioGeneralResponse<AudioValidationResult>>?
    }
}
