/*
 * Swipe-refresh layout that keeps the color resource ids of its spinner so the colors can be
 * recomputed after a theme change. setColorSchemeResources stores the ids and resolves them
 * through ThemeUtils; tint() repeats that resolution from the stored ids.
 */
package tv.danmaku.bili.widget.swiperefresh;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.Tintable;

public class TintSwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout implements Tintable {
    private int[] colorResIds;

    public TintSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public TintSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        // The ids, not the resolved colors, are kept, since tint() must resolve them again against
        // the current theme.
        this.colorResIds = colorResIds;
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ThemeUtils.resolveColor(getContext(), colorResIds[i]);
        }
        setColorSchemeColors(colors);
    }

    @Override
    public void tint() {
        // Until color ids have been set, or when the array is empty, the spinner colors are left
        // as they are.
        if (colorResIds == null || colorResIds.length == 0) return;
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ThemeUtils.resolveColor(getContext(), colorResIds[i]);
        }
        setColorSchemeColors(colors);
    }
}
