/*
 * Reports the theme role of the video clip under the controller's playhead, using the track taken
 * at construction.
 */
package app.player;

import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsVideoClip;

/**
 * 主题中的素材，需要根据 theme 的资源入口判断是 前 中 后
 */
public class ThemeRoleServiceImpl implements ThemeRoleService {
    private NvsStreamingController editController;
    private EditNvsVideoTrack videoTrack;

    public ThemeRoleServiceImpl(NvsStreamingController editController) {
        this.editController = editController;
        this.videoTrack = this.editController.getVideoTrack();
    }

    @Override
    public int getThemeRole() {
        // Without a track no clip lookup happens, and the result is 0, the same as for an empty
        // position.
        if (videoTrack != null) {
            // The position is read on each call, so the result follows seeks and playback.
            long p = editController.getCurrentPosition();
            NvsVideoClip nvsVideoClip = videoTrack.getClipAtTime(p);
            if (nvsVideoClip != null) {
                return nvsVideoClip.getRoleInTheme();
            }
        }

        // 当前位置没有片段
        return 0;
    }
}
