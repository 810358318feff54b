package app.player;

/**
 * 视频播放控制的服务
 */
public interface EditPlayerService extends EditService {
    // video player features
    /**
     * play 播放视频
     */
    void play();

    /**
     * seekTo 制定位置定位
     *
     * @param targetPositionMs 目标定位时间
     */
    void seekTo(long targetPositionMs);

    /**
     * setPlaybackListener 设置播放回调
     *
     * @param listener 回调监听
     */
    void setPlaybackListener(PlaybackListener listener);

    /**
     * getPosition 获取当前时间戳
     *
     * @return 当前时间戳
     */
    long getPosition();

    /**
     * isPlaying 是否正在播放
     *
     * @return boolean
     */
    boolean isPlaying();
}
