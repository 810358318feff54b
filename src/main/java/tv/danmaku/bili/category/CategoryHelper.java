/*
 * Resolves a category id to a CategoryMeta by delegating directly to
 * CategoryManager.getCategoryChild, which returns a clone or null.
 */
package tv.danmaku.bili.category;

import android.content.Context;
import android.support.annotation.Nullable;

@SuppressWarnings("SpellCheckingInspection")
@Deprecated
public final class CategoryHelper extends CategoryBase {

    @Nullable
    public static CategoryMeta getCategory(Context context, int tid) {
        return CategoryManager.getCategoryChild(context, tid);
    }
}
