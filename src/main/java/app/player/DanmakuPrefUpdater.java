/*
 * Applies one danmaku display preference to the live player parameters, then hands the key and
 * value to the config reader. applyDanmakuPref compares the key against a fixed set of names,
 * casts the value to the type that key needs and calls the matching setter on IDanmakuParams.
 * Three keys are swapped for a preference key from resources before the config call, and every
 * other key is passed on unchanged. The boolean result is whatever configReader.hasObject returns.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;

public class DanmakuPrefUpdater {

    public static <T> boolean applyDanmakuPref(Context context, IDanmakuParams danmakuParams, ConfigReader configReader, String key, T value) {
        boolean bl = false;
        // All five inputs must be present and the key non-empty. Otherwise nothing is applied and
        // false is returned.
        if (context != null && danmakuParams != null && !TextUtils.isEmpty(key) && value != null && configReader != null) {
            // Only the block-top, block-bottom and max-on-screen keys replace this with a
            // resource-defined key.
            String settingKey = key;
            if ("danmaku_block_top".equals(key)) {
                settingKey = context.getString(AppResources14.Strings.pref_key_danmaku_block_top);
                // Each cast relies on the value's runtime type matching the key: Boolean for the
                // block flags and the subtitle flag, Float for the scale, speed, alpha and density
                // keys, and Integer for max-on-screen and block level. Any other type throws
                // ClassCastException.
                danmakuParams.setBlockTop(((Boolean) value).booleanValue());
            } else if ("danmaku_block_bottom".equals(key)) {
                settingKey = context.getString(AppResources14.Strings.pref_key_danmaku_block_bottom);
                // The params expose "show" setters for the bottom and special danmaku, so a true
                // block value is inverted into show false.
                danmakuParams.setShowBottomDanmaku(!((Boolean) value).booleanValue());
            } else if ("danmaku_block_to_left".equals(key)) {
                danmakuParams.setBlockToLeft(((Boolean) value).booleanValue());
            } else if ("danmaku_block_to_right".equals(key)) {
                danmakuParams.setBlockToRight(((Boolean) value).booleanValue());
            } else if ("danmaku_block_guest".equals(key)) {
                danmakuParams.setBlockGuest(((Boolean) value).booleanValue());
            } else if ("danmaku_block_colorful".equals(key)) {
                danmakuParams.setBlockColorful(((Boolean) value).booleanValue());
            } else if ("danmaku_block_special".equals(key)) {
                danmakuParams.setShowSpecial(!((Boolean) value).booleanValue());
            } else if ("danmaku_textsize_scale_factor".equals(key)) {
                danmakuParams.setTextScale(((Float) value).floatValue());
            } else if ("danmaku_stroke_width_scaling".equals(key)) {
                danmakuParams.setStrokeWidthScale(((Float) value).floatValue());
            } else if ("danmaku_max_on_screen".equals(key)) {
                settingKey = context.getString(AppResources14.Strings.pref_key_danmaku_max_on_screen);
                danmakuParams.setMaxDanmaku(((Integer) value).intValue());
            } else if ("danmaku_duration_factor".equals(key)) {
                danmakuParams.setScrollSpeed(((Float) value).floatValue());
            } else if ("danmaku_alpha_factor".equals(key)) {
                danmakuParams.setAlpha(((Float) value).floatValue());
            } else if ("danmaku_screen_domain".equals(key)) {
                danmakuParams.setDensity(((Float) value).floatValue());
            } else if ("pref_key_player_avoid_danmaku_on_sub".equals(key)) {
                danmakuParams.setAvoidDanmakuOnSubtitle(((Boolean) value).booleanValue());
            } else if ("danmaku_block_level".equals(key)) {
                danmakuParams.setBlockLevel(((Integer) value).intValue());
            }
            bl = configReader.hasObject(context, settingKey, value);

        }
        return bl;
    }


}
