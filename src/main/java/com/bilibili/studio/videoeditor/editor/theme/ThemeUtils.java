/*
 * Static helpers for theme roles, for tying a theme clip's background music to a music item, and
 * for a device maker check.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.os.Build;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;

public class ThemeUtils {

    /**
     * Roles 1, 2 and 4 are valid; 0 and every other value are not.
     */
    public static boolean isValidThemeRole(int role) {
        return 1 == role ||
                2 == role ||
                4 == role;
    }

    public static void applyThemeToMusic(@Nullable EditThemeClip clip, @Nullable EditorMusicInfo info, boolean useThemeBgm) {
        // With theme background music the role is 4, otherwise 0, which isValidThemeRole rejects.
        // A null argument is skipped, and the clip changes only if it has a volume object.
        int role = useThemeBgm ? 4 : 0;
        if (info != null) {
            info.setRoleInTheme(role);
        }
        if (clip != null && clip.getEditNvsVolume() != null) {
            clip.getEditNvsVolume().setEnable(useThemeBgm);
            clip.setUseThemeBgm(useThemeBgm);
        }
    }

    /**
     * True unless Build.MANUFACTURER equals the checked string exactly, case included.
     */
    public static boolean isNotSmartisan() {
        return !"smartisan".equals(Build.MANUFACTURER);
    }
}
