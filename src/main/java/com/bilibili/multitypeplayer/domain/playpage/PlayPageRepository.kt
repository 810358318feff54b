/*
 * Gives the play page one object to call for its network work. Each method forwards to
 * MultitypePlayService or VideoActionService and turns the resulting ApiCall into an rx Observable
 * through RxApiUtils. Play service calls, whose responses are AudioGeneralResponse, go through
 * toAudioObservable. The two video actions, which use GeneralResponse, go through
 * toObservableAllowNull. Each Observable is typed by the response's payload, not its wrapper.
 * Apart from thumbUp, every method passes its arguments straight through.
 */
package com.bilibili.multitypeplayer.domain.playpage

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.domain.playpage.bean.MediaId
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeThumbUp
import com.bilibili.music.app.base.rx.RxApiUtils
import com.bilibili.music.app.domain.ServiceFactory
import rx.Observable
import tv.danmaku.bili.ui.video.api.VideoRecommend
import tv.danmaku.bili.ui.video.api.VideoTripleLike

class PlayPageRepository{

    /**
     * Both services are created once, when the repository is constructed, and every call on it
     * reuses them.
     */
    private val playService: MultitypePlayService = ServiceFactory.create(MultitypePlayService::class.java)
    private val videoActionService: VideoActionService = ServiceFactory.create(VideoActionService::class.java)

    fun getFullAmountIds(mediaId: Long, pn: Int, sort: Int): Observable<List<MediaId>> {
        return RxApiUtils.toAudioObservable(playService.getFullAmountIds(mediaId, pn, sort))
    }

    fun batchQueryMediasInfo(resources: String): Observable<List<MultitypeMedia>> {
        return RxApiUtils.toAudioObservable(playService.batchQueryMediasInfo(resources))
    }

    fun getPlaylistBasicInfo(mediaId: Long): Observable<MultitypePlaylist.Info> {
        return RxApiUtils.toAudioObservable(playService.getPlaylistBasicInfo(mediaId))
    }

    fun sortPlaysetMedias(sortOps: String,
                          mediaId: Long): Observable<String> {
        return RxApiUtils.toAudioObservable(playService.sortPlaysetMedias(sortOps, mediaId))
    }

    /**
     * The boolean becomes the numeric thumb type: like = true sends 2 and like = false sends 1, so
     * no other thumb_type value can leave this method.
     */
    fun thumbUp(rid: Long, like: Boolean, type: Int, upMid: Long): Observable<MultitypeThumbUp> {
        val thumbType = if (like) 2 else 1
        return RxApiUtils.toAudioObservable(playService.thumbUp(rid, thumbType, type, upMid))
    }

    fun favorite(mediaId: Long): Observable<String> {
        return RxApiUtils.toAudioObservable(playService.favorite(mediaId))
    }

    fun unFavorite(mediaId: Long): Observable<String> {
        return RxApiUtils.toAudioObservable(playService.unFavorite(mediaId))
    }

    fun repostPlayCount(rid: Long,
                        rType: Int,
                        cntType: Int,
                        sid: Long,
                        stype: Int)
            :Observable<String>{
        return RxApiUtils.toAudioObservable(playService.repostPlayCount(rid, rType, cntType, sid, stype))
    }

    fun repostShareCount(rid: Long, rType: Int, cntType: Int): Observable<String> {
        return RxApiUtils.toAudioObservable(playService.repostShareCount(rid, rType, cntType))
    }

    fun batchDeleteMedia(resources: String, fromId: Long): Observable<String> {
        return RxApiUtils.toAudioObservable(playService.batchDeleteMedia(resources, fromId))
    }

    fun getMediaDetail(rid: Long, type: Int): Observable<MultitypeDetail> {
        return RxApiUtils.toAudioObservable(playService.getMediaDetail(rid, type))
    }

    fun dislikeVideo(paramsMap: Map<String, Any?>): Observable<VideoRecommend> {
        return RxApiUtils.toObservableAllowNull(videoActionService.dislikeVideo(paramsMap))
    }

    fun tripleLikeVideo(paramsMap: Map<String, Any?>): Observable<VideoTripleLike>{
        return RxApiUtils.toObservableAllowNull(videoActionService.tripleLikeVideo(paramsMap))
    }

}
