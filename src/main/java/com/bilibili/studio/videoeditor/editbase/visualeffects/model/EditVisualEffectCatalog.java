/*
 * Lazily fills a name-to-effect table on the first lookup and answers every later lookup from it.
 * Five names are registered, each with two labels and a float value.
 */
package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import java.util.HashMap;
import java.util.Map;

public class EditVisualEffectCatalog {
    private static Map<String, EditVisualEffect> effects;

    public static EditVisualEffect findEffect(String name) {
        if (effects == null) {
            initEffects();
        }
        // Returns null for any name other than the five keys registered in initEffects.
        return effects.get(name);
    }

    private static void initEffects(){
        effects = new HashMap<>(5);
        effects.put("brightness", new EditVisualEffect("brightness", "Color Property", "Brightness", 1f));
        effects.put("saturation", new EditVisualEffect("saturation", "Color Property", "Saturation", 1f));
        effects.put("sharpen", new EditVisualEffect("sharpen", "Sharpen", "Amount", 0f));
        effects.put("contrast", new EditVisualEffect("contrast", "Color Property", "Contrast", 1f));
        effects.put("vignette", new EditVisualEffect("vignette", "Vignette", "Degree", 0f));
    }
}
