/*
 * Manages visual effects on the controller's video track and hands clip work to
 * VisualEffectTrackDelegate. confirmEffects copies the effect clips attached to the track into
 * EditVideoInfo, and recoverEffects rebuilds the track from that stored list, so the two act as a
 * save and restore pair. Edits made at the playhead seek back to the same position afterwards.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class VisualEffectsServiceImpl implements VisualEffectsService {

    private NvsStreamingController editController;
    private EditVideoInfo editInfo;
    private EditNvsVideoTrack videoTrack;

    public VisualEffectsServiceImpl(NvsStreamingController editController, EditVideoInfo editInfo) {
        this.editController = editController;
        this.videoTrack = this.editController.getVideoTrack();
        this.editInfo = editInfo;
    }

    @Override
    public void changeIntensity(EditVisualEffect editVisualEffect, float intensity) {
        if (videoTrack != null) {
            long p = editController.getCurrentPosition();
            // Changes intensity at the playhead, then seeks to the position just read, so the
            // playhead stays where it was.
            videoTrack.changeVisualEffectIntensity(editVisualEffect, intensity, p);
            editController.seekTo(p);
        } else {
            BLog.e("EditVisualEffectsServiceImpl", "changeIntensity failed caused by video track null");
        }
    }

    @Override
    public void clearEffects() {
        if (videoTrack != null) {
            long p = editController.getCurrentPosition();
            // Takes the effect clip at the playhead and applies it to every track clip; when there
            // is no effect there, each clip gets code 4 and stays unchanged.
            EditVisualEffectClip clip = VisualEffectTrackDelegate.getEffectClipAt(videoTrack.getTrack(), p);
            VisualEffectTrackDelegate.applyToAllClips(videoTrack.getTrack(), clip);
            editController.seekTo(p);
        }
    }

    @Override
    public EditVisualEffectClip getCurrentClip() {
        if (videoTrack != null) {
            long p = editController.getCurrentPosition();
            return VisualEffectTrackDelegate.getEffectClipAt(videoTrack.getTrack(), p);
        }
        return null;
    }

    @Nullable
    @Override
    public List<EditVisualEffectClip> getAllClips() {
        if (videoTrack != null) {
            return videoTrack.getVisualEffectClips();
        }
        return null;
    }

    @Nullable
    @Override
    public EditVideoClip getVideoClip() {
        // Always null, because this service does not expose the edited video clip.
        return null;
    }

    @Override
    public void release() {
        // 无需释放
    }

    @Override
    public boolean recoverEffects() {
        // Returns false if the info, its video clip or its effects info is missing, or if some
        // saved clips match no track clip.
        return VisualEffectTrackDelegate.buildVisualEffects(videoTrack.getTrack(), editInfo);
    }

    @Override
    public boolean confirmEffects() {
        List<EditVisualEffectClip> clips = VisualEffectTrackDelegate.collectClips(videoTrack.getTrack());
        if (editInfo == null || editInfo.getEditVisualEffectsInfo() == null) {
            return false;
        }
        // Replaces the stored list with whatever the track holds now, so a track with no effects
        // clears the saved ones.
        editInfo.getEditVisualEffectsInfo().clips = clips;
        // Marks the project edited only when some effects exist; an empty confirmation leaves the
        // flag as it was.
        if (clips.size() > 0) {
            editInfo.setIsEdited(true);
        }
        return true;
    }
}
