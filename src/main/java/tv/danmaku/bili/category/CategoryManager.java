/*
 * Exposes a category tree held by one shared static CategoryRegionLoader built from "data" and
 * "region3.json". getRegion asks the loader for the tree with a Context. getCategoryChild and
 * filterBySenseName build results from clone() output rather than handing out the shared root.
 * getChildTids takes no Context and reads the loader through get() instead of load.
 * registerReloadListener ties the loader's reload to TeenagerModeManager foreground events.
 */
package tv.danmaku.bili.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.TeenagerModeManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public final class CategoryManager extends CategoryBase {

    /**
     * Shared by every static method here, so a reload is seen by later calls to all of them.
     */
    final private static CategoryRegionLoader regionLoader = new CategoryRegionLoader("data", "region3.json");

    @NonNull
    public static CategoryMeta getRegion(Context context) {
        return regionLoader.load(context);
    }

    /**
     * The foreground callback reloads no matter what the fetchChange and change flags hold. The
     * background callback does nothing.
     */
    public static void registerReloadListener(Context context) {
        TeenagerModeManager.getInstance().addListener(new TeenagerModeManager.ForegroundListener() {
            @Override
            public void onForeground(boolean fetchChange, boolean change) {
                regionLoader.reload(context);
            }

            @Override
            public void onBackground(boolean change) {
            }
        });
    }

    @Nullable
    public static CategoryMeta getCategoryChild(Context context, int tid) {
        CategoryMeta child = getRegion(context).getChild(tid);
        // Returns null when tid is not a child of the region. Otherwise it returns the clone, so
        // the caller never gets the shared instance.
        return child == null ? null : child.clone();
    }

    public static List<CategoryMeta> filterBySenseName(Context context, String senseName) {
        List<CategoryMeta> filterList;
        if (!TextUtils.isEmpty(senseName)) {
            // Takes the children of a cloned region, so the removal below works on the list
            // obtained from the clone rather than directly from getRegion.
            filterList = getRegion(context).clone().getChildren();
            List<CategoryMeta> removeList = new ArrayList<>();
            for (CategoryMeta categoryMeta : filterList) {
                boolean needRemove = true;
                // An entry with null mConfig is always removed. Otherwise it is kept if any sense
                // name equals senseName ignoring case; for example "home" keeps an entry whose
                // config has "Home".
                if (categoryMeta.mConfig != null) {
                    for (CategorySense categorySense : categoryMeta.mConfig) {
                        if (senseName.equalsIgnoreCase(categorySense.mSensesName)) {
                            needRemove = false;
                            break;
                        }
                    }
                }
                if (needRemove) {
                    removeList.add(categoryMeta);
                }
            }
            // Removal waits until after the loop, because changing the list inside the for-each
            // would break its iteration.
            filterList.removeAll(removeList);
        } else {
            // A null or empty senseName gives a new empty list, never null.
            filterList = new ArrayList<>();
        }
        return filterList;
    }

    /**
     * Returns null when the loader has no tree, parentTid is 0, no child matches, or that child
     * has no children. Otherwise it returns the child tids in list order, for example [20, 21] for
     * children with mTid 20 and 21.
     */
    @Nullable
    public static int[] getChildTids(int parentTid) {
        CategoryMeta topItemsForTest = regionLoader.get();
        if (topItemsForTest != null && parentTid != 0) {
            CategoryMeta categoryMeta = topItemsForTest.getChild(parentTid);
            if (categoryMeta != null) {
                List<CategoryMeta> childList = categoryMeta.getChildren();
                if (childList == null || childList.isEmpty()) {
                    return null;
                }

                int[] childTids = new int[childList.size()];
                for (int i = 0; i < childTids.length; i++) {
                    childTids[i] = childList.get(i).mTid;
                }
                return childTids;
            }
        }

        return null;
    }

}
