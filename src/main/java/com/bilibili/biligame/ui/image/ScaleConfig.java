package com.bilibili.biligame.ui.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.biligame.api.config.BiligameHotConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The game center's image scales from its hot config, one per image kind (banner_home, card_home,
 * icon, other): kept here and written with the config's other keys into its preferences.
 */
public class ScaleConfig {
    private static ScaleConfig instance;

    private final Map<String, Float> scales = new HashMap<>();

    public static synchronized ScaleConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleConfig();
        }
        return instance;
    }

    public synchronized void updateFromConfig(BiligameHotConfig config, Context context, SharedPreferences.Editor editor) {
        scales.clear();
        if (config.imageMap == null) {
            return;
        }
        for (Map.Entry<String, Float> scale : config.imageMap.entrySet()) {
            if (scale.getKey() != null && scale.getValue() != null) {
                scales.put(scale.getKey(), scale.getValue());
                editor.putFloat("pref_key_image_scale_" + scale.getKey(), scale.getValue());
            }
        }
    }
}
