package tv.danmaku.bili.category;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;

/** The common base of the region lookups (CategoryManager, CategoryHelper): static access only. */
public abstract class CategoryBase {

    /**
     * The icon of a region: CategoryIcons' ic_category_t{tid}, or ic_category_unknown for a tid
     * that has none.
     */
    @DrawableRes
    public static int getIconRes(Resources resources, int tid) {
        try {
            return CategoryIcons.Drawables.class.getField("ic_category_t" + tid).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return CategoryIcons.Drawables.ic_category_unknown;
        }
    }
}
