/*
 * Edit service contract for visual effects: change intensity, clear or query effect clips, and
 * recover or confirm the effects.
 */
package app.player;

import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;

import java.util.List;

public interface VisualEffectsService extends EditVideoClipProvider {

    void clearEffects();

    void changeIntensity(EditVisualEffect editVisualEffect, float intensity);

    EditVisualEffectClip getCurrentClip();

    List<EditVisualEffectClip> getAllClips();

    void release();

    boolean recoverEffects();

    boolean confirmEffects();
}
