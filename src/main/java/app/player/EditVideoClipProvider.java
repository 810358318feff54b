/*
 * Edit service that exposes the video clip being edited, or null when none.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;

/**
 * 有主题的滤镜和风格特效需要知道 主题素材的前中尾信息，以便进行适配
 */
public interface EditVideoClipProvider extends EditService {
    @Nullable
    EditVideoClip getVideoClip();
}
