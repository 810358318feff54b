package app.player;

import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;

/** An entry of the picture-adjustment list: its adjustment, name and icon, and its level. */
public class VisualEffectItem {
    public EditVisualEffect effect;
    public int nameResId;
    public int iconResId;
    public int level;
}
