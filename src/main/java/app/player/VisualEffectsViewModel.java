package app.player;

import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;

/**
 * The filter panel's picture adjustments: the one picked and its strength on the clip under the
 * playhead, through the editor's visual-effects service (EditVideoManager, "edit_visual_effects").
 */
public class VisualEffectsViewModel {
    private final VisualEffectsService service =
            (VisualEffectsService) EditVideoManager.getInstance().getService("edit_visual_effects");
    private VisualEffectItem selectedEffect = AllCategoryFactory.getDefaultEffect();

    public VisualEffectItem getSelectedEffect() {
        return selectedEffect;
    }

    public void setSelectedEffect(VisualEffectItem item) {
        selectedEffect = item;
    }

    public void setIntensity(float intensity) {
        if (service != null && selectedEffect != null) {
            service.changeIntensity(selectedEffect.effect, intensity);
        }
    }

    public void resetEffects() {
        if (service != null) service.clearEffects();
    }

    /** True when nothing can be adjusted here: no service, or no clip under the playhead (the controls stay off). */
    public boolean isEffectSupported() {
        return service == null || service.getCurrentClip() == null;
    }

    public EditVisualEffectClip getEffectClip() {
        return service == null ? null : service.getCurrentClip();
    }
}
