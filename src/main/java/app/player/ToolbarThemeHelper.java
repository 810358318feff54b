/*
 * Applies the colour that ThemeUtils gives for theme_color_primary_tr_icon to toolbar menu icons,
 * menu item titles and single drawables. Titles are tinted with a ForegroundColorSpan on Lollipop
 * and later, and otherwise by recolouring the matching ActionMenuItemView found under the
 * toolbar's ActionMenuView. A separate night check reads the stored theme integer directly.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bilibili.base.AppPreferences;

public class ToolbarThemeHelper {

    public static void tintToolbarMenuIcons(@NonNull Context context, @NonNull Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        // n is the last index, so the loop visits every item, and an empty menu gives n = -1 and
        // skips the body.
        int n = menu.size() - 1;
        for (int i = 0; i <= n; i++) {
            MenuItem item = menu.getItem(i);
            // The colour does not depend on the item, so each pass yields the same value.
            int color = ThemeUtils.getThemeColor(context, R.color.theme_color_primary_tr_icon);
            Drawable icon = item.getIcon();
            CharSequence title = item.getTitle();
            if (icon != null) {
                // mutate keeps the tint off other drawables that share the icon's constant state,
                // and wrap lets DrawableCompat apply the tint on older API levels.
                Drawable tintDrawable = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(tintDrawable, color);
                item.setIcon(tintDrawable);
            }
            // Items without an icon get their title tinted instead
            if (icon == null && !TextUtils.isEmpty(title)) {
                // An item with both an icon and a title only gets its icon tinted, because this
                // branch requires a null icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SpannableString spannableString = new SpannableString(item.getTitle());
                    // The span runs from 0 to the title's length, so it colours the whole title.
                    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString
                            .length(), 0);
                    item.setTitle(spannableString);
                } else {
                    setToolbarItemTextColor(toolbar, color, item.getItemId());
                }
            }
        }
    }

    @NonNull
    public static Drawable tintDrawable(@NonNull Context context, @NonNull Drawable drawable) {
        int color = ThemeUtils.getThemeColor(context, R.color.theme_color_primary_tr_icon);
        // The caller must use the returned wrapper for the tint to show, and the drawable passed
        // in is mutated as well.
        Drawable tintDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * Tint menu item title
     *
     * @param context the context
     * @param toolbar if sdk version < {@link android.os.Build.VERSION_CODES#LOLLIPOP}
     *                may need toolbar
     * @param item    the menu item
     */
    @NonNull
    public static void tintMenuItemTitle(@NonNull Context context, @Nullable Toolbar toolbar,
                                         @NonNull MenuItem item) {
        // Unlike the menu loop, this tints the title whether or not the item has an icon, and
        // below Lollipop a null toolbar leaves the title unchanged.
        int color = ThemeUtils.getThemeColor(context, R.color.theme_color_primary_tr_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString
                    .length(), 0);
            item.setTitle(spannableString);
        } else {
            setToolbarItemTextColor(toolbar, color, item.getItemId());
        }
    }


    public static boolean isNightTheme(@NonNull Context context) {
        // A missing key reads as 2, so this returns false until 8 is stored.
        int theme = AppPreferences.getInstance(context).getSharedPreferences().getInt("theme_entries_current_key", 2);
        return theme == 8;
    }

    public static void setToolbarItemTextColor(Toolbar toolbar, final int color, @IdRes final int itemId) {
        if (toolbar != null) {
            int count = toolbar.getChildCount();
            // Each ActionMenuView child of the toolbar gets its own posted lookup.
            for (int index = 0; index < count; index++) {
                View v = toolbar.getChildAt(index);
                if (v instanceof ActionMenuView) {
                    final ActionMenuView menuView = (ActionMenuView) v;
                    // The lookup is posted so it runs later on the view's UI thread, when item
                    // views added by then can be found, and an id that is missing or not an
                    // ActionMenuItemView is left alone.
                    menuView.post(new Runnable() {
                        @Override
                        public void run() {
                            View menuItem = menuView.findViewById(itemId);
                            if (menuItem instanceof ActionMenuItemView) {
                                ((ActionMenuItemView) menuItem).setTextColor(color);
                            }
                        }
                    });
                }
            }
        }
    }
}
