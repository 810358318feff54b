/*
 * Builds a shared static map from string keys to pairs of sticker asset paths and hands it out,
 * filling it on a call that finds it empty.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class StickerAssetRegistry {
    /**
     * Static, so every caller sees one instance; the getter returns this reference itself, so
     * changes a caller makes show up in later calls.
     */
    private static Map<String, Pair<String, String>> stickerAssets = new HashMap<>();

    // Filled on first use; each entry pairs an animated sticker asset with its licence file.
    public static Map<String, Pair<String, String>> getStickerAssets() {
        // If a caller empties the map, the next call fills it again.
        if (stickerAssets.size() == 0) {
            stickerAssets.put("240", new Pair<>("assets:/sticker/F37EA59A-95FF-479A-A5E3-C447A7FFC1EB.3.animatedsticker",
                    "assets:/sticker/F37EA59A-95FF-479A-A5E3-C447A7FFC1EB.lic"));
            stickerAssets.put("480", new Pair<>("assets:/sticker/26ADF2EC-9D9C-4F69-8CCD-7981715B7EB2.1.animatedsticker",
                    "assets:/sticker/26ADF2EC-9D9C-4F69-8CCD-7981715B7EB2.lic"));
            // Key "720" reuses the same asset and licence paths as "480".
            stickerAssets.put("720", new Pair<>("assets:/sticker/26ADF2EC-9D9C-4F69-8CCD-7981715B7EB2.1.animatedsticker",
                    "assets:/sticker/26ADF2EC-9D9C-4F69-8CCD-7981715B7EB2.lic"));
        }
        return stickerAssets;
    }

}
