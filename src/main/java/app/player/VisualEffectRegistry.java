package app.player;

import android.content.Context;

import app.SpecialFilterCategory;
import com.bilibili.studio.videoeditor.R;

/** The filter panel's category of picture adjustments. */
public class VisualEffectRegistry {
    public static FilterCategory getCustomEffect(Context context) {
        return new SpecialFilterCategory(context.getString(R.string.video_editor_visual_effect_category));
    }
}
