/*
 * Builds the playlist detail API once per instance and starts searches through it asynchronously,
 * passing results to the caller's callback.
 */
package app.player

import com.bilibili.music.app.domain.MusicApiCallback
import com.bilibili.multitypeplayer.domain.playlist.bean.PlaylistDetailBean
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory

class PlaylistSearchClient {

    private var api: PlaylistDetailApi? = null

    init {
        // api is always null at this point, so each instance creates its own service.
        if (api == null) {
            api = ServiceFactory.create(PlaylistDetailApi::class.java)
        }
    }

    fun searchPlaylistDetail(mediaId: Long, pn: Int, ps: Int, keyword: String,
                             callback: MusicApiCallback<PlaylistDetailBean>): ApiCall<GeneralResponse<PlaylistDetailBean>>? {
        val call = api?.search(mediaId, pn, ps, keyword)
        // The enqueued call is returned to the caller. It is null only when api is null.
        call?.enqueue(callback)
        return call
    }
}
