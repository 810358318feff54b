/*
 * Answers layout questions for action bar code from a Context's resources and configuration: a
 * size class for the screen, whether an overflow menu is needed, tab embedding, and bar and tab
 * dimensions. Each call reads the current resources, so results follow configuration changes such
 * as rotation.
 */
package app.player;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.view.ViewConfiguration;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DisplayHelper {

    public static DisplayHelper from(Context ctx) {
        return new DisplayHelper(ctx);
    }

    private DisplayHelper(Context ctx) {
        this.context = ctx;
    }

    private Context context;

    // 按屏幕宽高(dp)分级，返回 2~5
    public int getScreenSizeType() {
        Configuration config = context.getResources().getConfiguration();
        int sw = config.screenWidthDp;
        int sh = config.screenHeightDp;
        // The current width in dp is used, so one phone can change class on rotation. A portrait
        // width of 411 gives 3, but a landscape width of 731 gives 5. Other examples: 540 gives 4,
        // and 320 gives 2.
        if (config.smallestScreenWidthDp > 600 || sw > 600
                || (sw > 960 && sh > 720) || (sw > 720 && sh > 960)) {
            return 5;
        } else if (sw >= 500 || (sw > 640 && sh > 480) || (sw > 480 && sh > 640)) {
            return 4;
        } else if (sw >= 360) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * From KitKat on this is always true. Before that, only devices without a hardware menu key
     * need it.
     */
    public boolean needsOverflowMenu() {
        // SDK Check
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public int getHalfScreenWidth() {
        // Integer division, so an odd width such as 1081 px gives 540.
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean shouldEmbedTabs() {
        return context.getResources().getBoolean(SupportResourceIds.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        TypedArray a = context.obtainStyledAttributes(
                null, SupportResourceIds.styleable.ActionBar, SupportResourceIds.attr.actionBarStyle, 0);
        // Falls back to 0 when the style sets no height.
        int h = a.getLayoutDimension(SupportResourceIds.styleable.ActionBar_height, 0);
        Resources resources = context.getResources();
        if (!shouldEmbedTabs()) {
            // Without embedded tabs, the height is capped at the stacked maximum height.
            h = Math.min(h, resources.getDimensionPixelSize(SupportResourceIds.dimen.abc_action_bar_stacked_max_height));
        }
        // The TypedArray is read only before this point, since it must not be used after recycle.
        a.recycle();
        return h;
    }

    public boolean isLegacyTargetSdk() {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int getStackedTabMaxWidth() {
        return context.getResources().getDimensionPixelSize(SupportResourceIds.dimen.abc_action_bar_stacked_tab_max_width);
    }
}
