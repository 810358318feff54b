package tv.danmaku.bili.ui.video.section

import tv.danmaku.bili.ui.video.api.BiliVideoDetail

/**
 * 点击事件监听器
 */
interface EpisodeClickListener {
    /**
     * 点击视频
     * @param episode 视频信息实体
     */
    fun onEpisodeClick(episode: BiliVideoDetail.Episode)
}
