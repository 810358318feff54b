/*
 * Applies a FilterListItem to the live camera capture by keeping one video effect at capture
 * effect index 1 of an NvsStreamingContext. applyFilter clears that slot, then uses the item's
 * FilterInfo to choose between a packaged effect, the built-in Cartoon or Lut effect, and a
 * placeholder. setFilterIntensity later tunes whatever sits in that slot. installPackage registers
 * downloaded packages, and the id it returns becomes filter_id.
 */
package com.bilibili.studio.videoeditor.ms.filter;

import android.content.Context;

import app.player.PlaceHolderFilter;
import app.player.FxFilterUtils;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsStreamingContext;

public class FilterEffectHelper {
    public static boolean applyFilter(Context context, NvsStreamingContext nvsStreamingContext, FilterListItem itemData) {
        boolean ret = true;
        // Removing first keeps at most one filter at index 1 across repeated calls.
        nvsStreamingContext.removeCaptureVideoFx(1);
        String filterPath = itemData.getFilterInfo().filter_path;
        // With no path, or single mode with an empty id, only filter_id None gets the placeholder;
        // any other item leaves the slot empty and still returns true.
        if (filterPath == null || filterPath.isEmpty()
                || FxFilterUtils.isSingleMode(itemData.getFilterInfo().getFilterType()) && itemData.getFilterInfo().filter_id.isEmpty()) {
            if ("None".equals(itemData.getFilterInfo().filter_id)) {
                nvsStreamingContext.insertCustomCaptureVideoFx(
                        new PlaceHolderFilter(context), 1);
            }
        } else if (FxFilterUtils.isSingleMode(itemData.getFilterInfo().getFilterType())) {
            // Packaged effects are looked up by the id that installPackage returned.
            NvsCaptureVideoFx captureVideoFx = nvsStreamingContext.insertPackagedCaptureVideoFx(
                    itemData.getFilterInfo().filter_id, 1);
            if (captureVideoFx != null) {
                captureVideoFx.setFilterIntensity(itemData.getFilterInfo().filter_intensity);
            } else {
                // false tells the caller the insert returned null.
                ret = false;
            }
        } else if (FxFilterUtils.isCartoonFilterId(itemData.getFilterInfo().getId())) {
            int id = itemData.getFilterInfo().getId();
            NvsCaptureVideoFx captureVideoFx = nvsStreamingContext.insertBuiltinCaptureVideoFx(
                    "Cartoon", 1);
            if (captureVideoFx != null) {
                // -2 turns both flags on and -3 turns both off; any other cartoon id keeps the
                // effect's defaults.
                if (id == -2) {
                    captureVideoFx.setBooleanVal("Stroke Only", true);
                    captureVideoFx.setBooleanVal("Grayscale", true);
                } else if (id == -3) {
                    captureVideoFx.setBooleanVal("Stroke Only", false);
                    captureVideoFx.setBooleanVal("Grayscale", false);
                }
                captureVideoFx.setFilterIntensity(itemData.getFilterInfo().filter_intensity);
            } else {
                ret = false;
            }
        } else {
            NvsCaptureVideoFx captureVideoFx = nvsStreamingContext.insertBuiltinCaptureVideoFx(
                    "Lut", 1);
            if (captureVideoFx != null) {
                captureVideoFx.setStringVal("Data File Path",
                        filterPath);
                captureVideoFx.setFilterIntensity(itemData.getFilterInfo().filter_intensity);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public static void setFilterIntensity(NvsStreamingContext nvsStreamingContext, float intensity) {
        // Does nothing when no effect sits at index 1.
        NvsCaptureVideoFx captureVideoFx = nvsStreamingContext.getCaptureVideoFxByIndex(1);
        if (captureVideoFx != null) captureVideoFx.setFilterIntensity(intensity);
    }

    public static String installPackage(String fxPath, String licPath) {
        NvsAssetPackageManager assetPackageManager = NvsStreamingContext.getInstance().getAssetPackageManager();
        StringBuilder sb = new StringBuilder();
        int ret = assetPackageManager.installAssetPackage(fxPath, licPath,
                0, true, sb);
        // Return codes 0 and 2 yield the package id the manager wrote into sb. Any other code
        // yields an empty string, which applyFilter's single-mode check treats as no filter.
        return ((ret == 0 || ret == 2) ? sb.toString() : "");
    }
}
