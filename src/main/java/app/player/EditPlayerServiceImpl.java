/*
 * Forwards playback requests to the streaming controller, except listener registration, which goes
 * to the edit activity. Both collaborators are fixed at construction. Positions are passed through
 * exactly as the controller reports them.
 */
package app.player;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;

/**
 * 视频编辑的播放控制：播放、seek、播放位置查询，并通过 Activity 设置播放回调
 */
public class EditPlayerServiceImpl implements EditPlayerService {
    private NvsStreamingController editController;
    private VideoEditActivity activity;

    public EditPlayerServiceImpl(NvsStreamingController editController, VideoEditActivity activity) {
        this.editController = editController;
        this.activity = activity;
    }

    /**
     * play 开始播放
     */
    @Override
    public void play() {
        editController.stopIfPlaying();
    }

    /**
     * seekTo 将当前播放位置 seek 到指定时间戳
     *
     * @param targetPositionMs 目标时间戳
     */
    @Override
    public void seekTo(long targetPositionMs) {
        editController.seekTo(targetPositionMs);
    }

    /**
     * setPlaybackListener 设置播放回调
     *
     * @param listener 播放监听
     */
    @Override
    public void setPlaybackListener(PlaybackListener listener) {
       // Registration goes through the activity rather than the controller, and this service keeps
       // no reference to the listener.
       activity.setPlayStatusListener(listener);
    }

    /**
     * getPosition 获取当前播放位置
     *
     * @return 当前播放位置
     */
    @Override
    public long getPosition() {
        // Reads the controller on every call with no caching, so the value follows seeks and
        // playback.
        return editController.getCurrentPosition();
    }

    /**
     * isPlaying 是否还在播放
     *
     * @return 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        // Reflects the controller's own playing state.
        return editController.isPlaying();
    }
}
