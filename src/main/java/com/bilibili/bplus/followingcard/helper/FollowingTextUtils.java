/*
 * Small text helpers for cards: null-safe string choices, a case-insensitive GIF check, a follow
 * label whose first character is drawn as a tinted plus icon, and a key:value join of a map.
 */
package com.bilibili.bplus.followingcard.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import app.player.DensityUtils2;
import app.player.ThemeUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.followingcard.FollowingCardR;

import java.util.Locale;
import java.util.Map;

public class FollowingTextUtils {
    @NonNull
    public static String nonNullString(String nullString) {
        // Null and "" both come back as "", so callers can use the result without a null check.
        return TextUtils.isEmpty(nullString) ? "" : nullString;
    }

    @NonNull
    public static String firstNonEmpty(String... strings) {
        // Returns the first argument that is neither null nor empty, so (null, "", "a", "b") gives
        // "a". If none qualifies, including when no arguments are given, the result is "".
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return "";
    }

    public static boolean isGif(@Nullable String imageUrl) {
        // Locale.ROOT keeps lowercasing the same in every device language, so "A.GIF" matches.
        // Anything after the extension, as in "a.gif?x=1", gives false.
        return imageUrl != null && imageUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static SpannableString getFollowButtonText(){
        return buildFollowText(AppHolder.getApplication().getResources().getString(FollowingCardR.string.to_follow));
    }

    public static SpannableString buildFollowText(String text) {
        // The image span covers characters 0 to 1, so the first character of text is drawn as the
        // plus icon. text needs at least one character, or setSpan throws.
        SpannableString followText = new SpannableString(text);
        Drawable plusDrawable = ContextCompat.getDrawable(AppHolder.getApplication(), FollowingCardR.drawable.ic_following_plus);
        plusDrawable.setBounds(0, 0,
                plusDrawable.getIntrinsicWidth(),
                plusDrawable.getIntrinsicHeight());
        followText.setSpan(new ImageSpan(plusDrawable, ImageSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable imageDrawable = getDrawable();
                // The tint and theme color are looked up again on every draw.
                imageDrawable = ThemeUtils.tintDrawable(imageDrawable, ThemeUtils.getThemeColor(AppHolder.getApplication(), FollowingCardR.color.theme_color_secondary));
                canvas.save();
                Rect bounds = imageDrawable.getBounds();
                // The icon is placed at the line bottom and shifted by half of (icon height − text
                // height), since ascent is negative. With bottom 100, bounds.bottom 40, icon
                // height 40, ascent -30 and descent 10, the shift is 0 and dy is 60.
                float dy = bottom - bounds.bottom
                        + ((imageDrawable.getIntrinsicHeight()
                        - paint.getFontMetricsInt().descent
                        + paint.getFontMetricsInt().ascent) / 2);
                canvas.translate(x, dy);
                imageDrawable.draw(canvas);
                canvas.restore();
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                Drawable drawable = getDrawable();
                Rect rect = drawable.getBounds();
                // Reports the icon height as ascent so the line is tall enough for it. The
                // returned width is the icon width plus a 5dp gap.
                if (fm != null) {
                    fm.ascent = -rect.bottom;
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = 0;
                }
                return rect.right + DensityUtils2.dp2px(AppHolder.getApplication(), 5.0F);
            }
        }, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return followText;
    }

    public static String mapToString(Map<String, String> map) {
        // Entries are joined as key:value separated by commas, and the trailing comma is cut off:
        // {a=1, b=2} gives "a:1,b:2" in the map's iteration order. A null or empty map gives "".
        String info = "";
        if (map != null && !map.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
            }
            info = builder.toString().substring(0, builder.toString().length() - 1);
        }
        return info;
    }
}
