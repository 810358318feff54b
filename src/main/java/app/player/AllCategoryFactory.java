package app.player;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture adjustments the filter panel offers, in order: brightness, contrast and saturation
 * (the engine's colour property effect, 1 at rest), sharpening and the vignette (0 at rest).
 */
public class AllCategoryFactory {
    private static final List<VisualEffectItem> EFFECTS = new ArrayList<>();

    static {
        EFFECTS.add(item("brightness", "Color Property", "Brightness", 1f, R.string.video_editor_visual_effect_brightness, R.drawable.ic_editor_visual_effect_brightness));
        EFFECTS.add(item("contrast", "Color Property", "Contrast", 1f, R.string.video_editor_visual_effect_contrast, R.drawable.ic_editor_visual_effect_contrast));
        EFFECTS.add(item("saturation", "Color Property", "Saturation", 1f, R.string.video_editor_visual_effect_saturation, R.drawable.ic_editor_visual_effect_saturation));
        EFFECTS.add(item("sharpen", "Sharpen", "Amount", 0f, R.string.video_editor_visual_effect_sharpen, R.drawable.ic_editor_visual_effect_sharpen));
        EFFECTS.add(item("vignette", "Vignette", "Degree", 0f, R.string.video_editor_visual_effect_vignette, R.drawable.ic_editor_visual_effect_vignette));
    }

    private static VisualEffectItem item(String type, String id, String property, float rest, int name, int icon) {
        VisualEffectItem item = new VisualEffectItem();
        item.effect = new EditVisualEffect(type, id, property, rest);
        item.nameResId = name;
        item.iconResId = icon;
        return item;
    }

    public static List<VisualEffectItem> getEffects() {
        return EFFECTS;
    }

    public static VisualEffectItem getDefaultEffect() {
        return EFFECTS.get(0);
    }
}
