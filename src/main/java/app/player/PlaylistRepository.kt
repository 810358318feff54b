/*
 * Turns playlist operations into requests on one PlaylistDetailService, which ServiceFactory
 * creates when the repository is constructed. Most methods enqueue the request with the caller's
 * MusicApiCallback, so the result arrives asynchronously through that callback. Several of them
 * also return the enqueued call to the caller. The two offline-clearing methods use no callback:
 * they wrap the service call with RxApiUtils.toAudioObservable and return an Observable.
 */
package app.player

import com.bilibili.multitypeplayer.domain.playlist.bean.InfoBean
import com.bilibili.multitypeplayer.domain.playlist.bean.MediasBean
import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean
import com.bilibili.multitypeplayer.domain.playlist.remote.PlaylistDetailService
import com.bilibili.multitypeplayer.domain.playpage.bean.MediaId
import com.bilibili.music.app.base.rx.RxApiUtils
import com.bilibili.music.app.domain.MusicApiCallback
import com.bilibili.music.app.domain.ServiceFactory
import com.bilibili.okretro.GeneralResponse

import java.util.ArrayList
import java.util.HashMap

import rx.Observable

class PlaylistRepository {
    /**
     * This service is created once per repository and shared by every method. It is declared var
     * but is never reassigned here.
     */
    private var service: PlaylistDetailService = ServiceFactory.create(
        PlaylistDetailService::class.java
    )

    fun loadFullAmountIds(
        listId: Long,
        nextPage: Int,
        callback: MusicApiCallback<List<MediaId>>
    ) {
        // The safe call means that if getFullAmountIds returns null, nothing is enqueued and the
        // callback is never invoked.
        service.getFullAmountIds(listId, nextPage)?.enqueue(callback)
    }

    fun queryMediasInfo(
        resources: String,
        callback: MusicApiCallback<ArrayList<MediasBean>>
    ) {
        service.batchQueryMediasInfo(resources).enqueue(callback)
    }

    fun queryPlaylistBasicInfo(listId: Long, callback: MusicApiCallback<InfoBean>) {
        service.getPlaylistBasicInfo(listId).enqueue(callback)
    }

    fun loadPlaylistDetail(
        listId: Long,
        nextPage: Int,
        pageSize: Int,
        callback: MusicApiCallback<PlaylistDetailBean>
    ): ApiCall<GeneralResponse<PlaylistDetailBean>>? {
        // The arguments are passed through in the same order. The call is enqueued first and then
        // returned, so the request is already in flight when the caller gets it.
        val call = service.getPlaylistDetail(listId, nextPage, pageSize)
        call.enqueue(callback)
        return call
    }

    fun likePlaylist(
        accessKey: String,
        listId: Long,
        type: Int,
        auth: Int,
        mediaId: Long,
        callback: MusicApiCallback<String>
    ): ApiCall<GeneralResponse<String>>? {
        // Because service is non-null, let always runs. The value of its last expression, the
        // enqueued call, becomes the method's result.
        return service?.let{
            // this map is created but never used
            HashMap<String, String>()
            // also enqueues the call with the callback but returns the call itself rather than the
            // result of enqueue.
            it.likePlaylist(
            accessKey, listId, type, auth, mediaId
        ).also { apiCall ->
            apiCall.enqueue(callback)
        }
        }
    }

    fun favPlaylist(
        accessKey: String,
        listId: Long,
        callback: MusicApiCallback<String>
    ): ApiCall<GeneralResponse<String>>? {
        val call = service.favPlaylist(
            accessKey, listId
        )
        call.enqueue(callback)
        return call
    }

    fun unfavPlaylist(
        accessKey: String,
        listId: Long,
        callback: MusicApiCallback<String>
    ): ApiCall<GeneralResponse<String>>? {
        val call = service.unfavPlaylist(
            accessKey, listId
        )
        call.enqueue(callback)
        return call
    }

    fun deleteMedia(
        accessKey: String,
        resources: String,
        playlistId: Long,
        callback: MusicApiCallback<String>
    ): ApiCall<GeneralResponse<String>>? {
        // The service expects the playlist id as text, so the Long is converted first; for
        // example, 42L is sent as "42".
        val call = service.deleteMedia(accessKey, resources, playlistId.toString())
        call.enqueue(callback)
        return call
    }

    /**
     * The request is handed to RxApiUtils.toAudioObservable, and the resulting Observable of
     * String is returned instead of going through a callback.
     */
    fun clearOfflineMedias(playlistId: Long): Observable<String> {
        return RxApiUtils.toAudioObservable(
            service.clearOfflineMedias(
                playlistId
            )
        )
    }

    /**
     * This follows the same pattern as clearOfflineMedias but yields an Int state for the given
     * playlist.
     */
    fun queryClearOfflineState(playlistId: Long): Observable<Int> {
        return RxApiUtils.toAudioObservable(
            service.queryClearOfflineState(
                playlistId
            )
        )
    }

    /**
     * Unlike deleteMedia, this call takes no playlist id, only the access key and a resources
     * string.
     */
    fun deletePlaylist(
        accessKey: String,
        resources: String,
        callback: MusicApiCallback<String>
    ): ApiCall<GeneralResponse<String>>? {
        val call = service.deletePlaylist(accessKey, resources)
        call.enqueue(callback)
        return call
    }
}
