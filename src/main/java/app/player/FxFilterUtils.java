/*
 * Static helpers for filters. They classify filter types, ids and paths, copy a FilterInfo into an
 * EditFxFilter, and attach the SDK's built-in cartoon effect with settings chosen by filter id.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;

/**
 * 滤镜，特效应用类
 */
public class FxFilterUtils {
    // 滤镜单选模式
    public static boolean isSingleMode(int type){
        // Only type 1 counts as single mode; every other value returns false.
        return type == 1;
    }

    public static boolean isNoneFilter(String filterPath) {
        // TextUtils.equals accepts null, so a null path is simply not the none filter.
        return TextUtils.equals("None", filterPath);
    }

    // -2、-3 为卡通滤镜的标记 id
    public static boolean isCartoonFilterId(int id) {
        return id == -2 ||
                id == -3;
    }

    @Nullable
    public static EditFxFilter toEditFilter(@Nullable FilterInfo filterInfo) {

        // Null input yields null; otherwise the fields are copied as they are, including
        // intensity.
        if (filterInfo != null) {
            EditFxFilter editFilter = new EditFxFilter();
            editFilter.id = filterInfo.getId();
            editFilter.packageId = filterInfo.filter_id;
            editFilter.path = filterInfo.filter_path;
            editFilter.lic = filterInfo.filter_lic;
            editFilter.name = filterInfo.filter_name;
            editFilter.intensity = filterInfo.filter_intensity;
            return editFilter;
        }
        return null;
    }

    public static NvsVideoFx applyCartoonFx(NvsVideoClip clip, EditFxFilter editFxFilter, float intensity) {
        NvsVideoFx videoFx = clip.appendBuiltinFx("Cartoon");
        if (videoFx != null) {
            // Id -2 turns on both stroke-only and grayscale, and -3 turns both off. Any other id
            // keeps the effect's defaults but still gets the intensity.
            if (editFxFilter.id == -2) {
                videoFx.setBooleanVal("Stroke Only", true);
                videoFx.setBooleanVal("Grayscale", true);
            } else if (editFxFilter.id == -3) {
                videoFx.setBooleanVal("Stroke Only", false);
                videoFx.setBooleanVal("Grayscale", false);
            }
            videoFx.setFilterIntensity(intensity);
        }
        // May be null when the SDK could not append the effect, so callers must check.
        return videoFx;
    }
}
