/*
 * Resolves color resource ids and raw color ints against the active theme mode from ThemeManager,
 * for callers that reach it through the ThemeUtils.ColorProvider interface. getColor returns the
 * resource's own color unless the mode has a palette. Mode 1 always uses resources, mode 2 only
 * gets a fixed set of bar overrides, modes 3 to 7 get those overrides plus palette mapping, and
 * mode 8 gets palette mapping only. mapColor does the same for color ints by matching the exact
 * mode 2 palette values.
 */
package tv.danmaku.bili.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import app.player.ThemeUtils;

import tv.danmaku.bili.AppResources;

public class ThemeColorProvider implements ThemeUtils.ColorProvider {


    @Override
    public int getColor(Context context, @ColorRes int colorId) {
        // -1 is answered with 0 before any resource lookup, so it never reaches ContextCompat.
        if (colorId == -1) {
            return 0;
        }

        // getThemeMode prefers ThemeManager.forcedMode over the stored preference, so a theme set
        // during this process applies at once.
        int mode = ThemeManager.getThemeMode(context);
        if (!ThemeManager.hasTheme(mode)) {
            return ContextCompat.getColor(context, colorId);
        }

        if (mode == 1) {
            return ContextCompat.getColor(context, colorId);
        }

        // mode 8 skips the bar overrides and goes straight to its palette
        if (mode != 8) {
            // These overrides run before the mode 2 return below, so they apply to mode 2 too; for
            // example theme_color_primary_tr_background in mode 2 gives palette primary 0xFFFB7299
            // instead of the resource color.
            if (colorId == AppResources.ColorRes2.theme_color_primary_white_original) {
                return ThemeManager.getPrimaryColor(mode);
            }

            if (colorId == AppResources.ColorRes2.theme_color_primary_tr_title ||
                    colorId == AppResources.ColorRes2.theme_color_tab_pink
                    ) {
                return Color.WHITE;
            }
            if (colorId == AppResources.ColorRes2.theme_color_primary_tr_background) {
                return ThemeManager.getPrimaryColor(mode);
            }

            if (colorId == AppResources.ColorRes2.theme_color_navigation_text) {
                return 0x99FFFFFF;
            }
            if (colorId == AppResources.ColorRes2.theme_color_primary_tr_icon) {
                return Color.WHITE;
            }

            if (colorId == AppResources.ColorRes2.theme_color_navigation_pink_60) {
                return 0x99FFFFFF;
            }

            if (colorId == AppResources.ColorRes2.theme_color_home_navigation_search_bg) {
                return 0x16000000;
            }
            if (colorId == AppResources.ColorRes2.theme_color_home_navigation_search_text) {
                return 0x7FFFFFFF;
            }
            if (colorId == AppResources.ColorRes2.theme_color_home_navigation_search_icon_tint) {
                return 0xFFEFEFEF;
            }
            if (colorId == AppResources.ColorRes2.theme_color_second_search_action_tint) {
                return Color.WHITE;
            }
            if (colorId == AppResources.ColorRes2.theme_color_navigation_profilecover_white) {
                return ThemeManager.getTranslucentColor(mode);
            }
            if (colorId == AppResources.ColorRes2.theme_color_second_search_bg) {
                return Color.WHITE;
            }
            if (colorId == AppResources.ColorRes2.theme_color_primary_tr_text_other) {
                return 0x99FFFFFF;
            }

            if (colorId == AppResources.ColorRes2.theme_color_primary_tr_subtitle ||
                    colorId == AppResources.ColorRes2.theme_color_primary_tr_fake_icon ||
                    colorId == AppResources.ColorRes2.channel_subscriber_stroke_trans ||
                    colorId == AppResources.ColorRes2.channel_subscriber_stroke_trans_true_text) {
                return Color.WHITE;
            }

            if (colorId == AppResources.ColorRes2.channel_subscriber_solid_trans_true_bg) {
                return 0x2bffffff;
            }

            // Mode 2 stops here, so only the ids matched above are remapped for it, while modes 3
            // to 7 continue to the palette mapping.
            if (mode == 2) {
                return ContextCompat.getColor(context, colorId);
            }
        }

        // Each palette slot serves a group of ids: primary and secondary take slot 0, the dark
        // variants slot 1, light slot 2, translucent and profile cover slot 3. In mode 4,
        // theme_color_primary_dark yields darkTheme2Color, the 0xFFB8B8B8 primary darkened by 20
        // percent.
        if (colorId == AppResources.ColorRes2.theme_color_primary || colorId == AppResources.ColorRes2.theme_color_secondary) {
            return ThemeManager.getPrimaryColor(mode);
        } else if (colorId == AppResources.ColorRes2.theme_color_primary_dark || colorId == AppResources.ColorRes2.theme_color_secondary_dark) {
            return ThemeManager.getSecondaryColor(mode);
        } else if (colorId == AppResources.ColorRes2.theme_color_primary_light) {
            return ThemeManager.getTertiaryColor(mode);
        } else if (colorId == AppResources.ColorRes2.theme_color_primary_trans || colorId == AppResources.ColorRes2.theme_color_navigation_profilecover) {
            return ThemeManager.getTranslucentColor(mode);
        }

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Translates a color int instead of an id: only the four exact ints of the mode 2 palette,
     * alpha included, are swapped for the current mode's slot. In mode 3, 0xfffb7299 becomes
     * 0xFF009687, and in mode 8 the same values come back because its palette equals mode 2's.
     */
    @Override
    public int mapColor(Context context, @ColorInt int baseColor) {
        int mode = ThemeManager.getThemeMode(context);
        // Returning early here also keeps the palette getters from being called with a mode that
        // has no palette.
        if (!ThemeManager.hasTheme(mode) || mode == 2 || mode == 1) {
            return baseColor;
        }

        switch (baseColor) {
            case 0xfffb7299:
                return ThemeManager.getPrimaryColor(mode);
            case 0xffb85671:
                return ThemeManager.getSecondaryColor(mode);
            case 0xffb87891:
                return ThemeManager.getTertiaryColor(mode);
            case 0x99F0486C:
                return ThemeManager.getTranslucentColor(mode);
            default:
                return baseColor;
        }
    }
}
