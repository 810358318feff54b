/*
 * Supplies the built-in filter entries (none, ink, comic and beauty) as lazily created static
 * FilterItems and merges filters into their categories. The none, ink and comic items are built
 * once and cached for the life of the process, so their strings come from the context of the first
 * call. The beauty item is reused but refreshed on every call from a downloadable resource
 * package. Built-ins get negative ids from -1 to -4, which keeps them apart from filters with
 * positive ids.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;

import java.io.File;
import java.util.List;

public class FilterProvider {
    private static FilterItem noneFilter;
    private static FilterItem inkFilter;
    private static FilterItem comicFilter;
    private static FilterItem beautyFilter;

    public static FilterItem getBeautyFilter(Context ctx) {
        // The beauty item object is cached, but its fields are rewritten on each call, so every
        // caller sees the same mutated instance.
        if (beautyFilter == null) {
            beautyFilter = new FilterItem();
        }

        EditFxFilter filter = beautyFilter.filter;
        filter.lic = "";
        filter.packageId = "Lut";
        filter.name = getBeautyName(ctx);
        filter.category = getBeautyCategory(ctx);
        filter.id = -4;
        beautyFilter.cover = new ImageSpec(/* Resource */0, EditorResources.DrawableIds.filter_young_girl);

        ModResource modResource = ModResourceClient.getInstance().getResource(ctx, "uper", "editor_filter_default");
        boolean findResult = false;
        // The filter counts as present only when the package is available and contains the PNG. It
        // then gets status 8, origin 1 and the file path; otherwise it gets status -1, origin 2
        // and a null path.
        if (modResource.isAvailable()) {
            final File png = modResource.findFile("xiaomeihao.png");
            if (png != null && png.exists()) {
                beautyFilter.status = 8;
                beautyFilter.origin = /* Out Of Box */1;
                filter.path = png.getAbsolutePath();
                findResult = true;
            } else {
                beautyFilter.status = -1;
                beautyFilter.origin = /* Need to Download */2;
                filter.path = null;
            }
        } else {
            beautyFilter.status = -1;
            beautyFilter.origin = /* Need to Download */2;
            filter.path = null;
        }
        // Availability is reported as 1 when the file was found, else 0.
        ShootReporter.showDefaultFilterResult(findResult ? 1 : 0);
        return beautyFilter;
    }

    public static FilterItem getNoneFilter(Context ctx) {
        // Created only once; later calls ignore ctx.
        if (noneFilter == null) {
            noneFilter = new FilterItem();

            EditFxFilter filter = noneFilter.filter;
            filter.id  = -1;
            filter.packageId = "None";
            filter.name = getString3(ctx, EditorResources.Str.upper_l_filter_none);
            noneFilter.cover = new ImageSpec(/* Resource */0, EditorResources.DrawableIds.filter_original);
            noneFilter.origin = /* No action */0;
        }
        return noneFilter;
    }

    public static FilterItem getInkFilter(Context ctx) {
        if (inkFilter == null) {
            inkFilter = new FilterItem();

            EditFxFilter filter = inkFilter.filter;
            filter.name = getString3(ctx, EditorResources.Str.video_editor_build_in_filter_cartoon_shuimo);
            filter.id = -2;
            filter.packageId = "Cartoon";
            filter.category = getString3(ctx, EditorResources.Str.video_editor_build_in_filter_cartoon_category);
            filter.rank = 1;
            filter.type = 1;

            inkFilter.status = 8;
            inkFilter.origin = /* Built In */1;
            inkFilter.cover = new ImageSpec(/* Resource */0, EditorResources.DrawableIds.ic_preview_shuimo);
        }

        return inkFilter;
    }

    public static FilterItem getComicFilter(Context ctx) {
        if (comicFilter == null) {
            comicFilter = new FilterItem();

            EditFxFilter filter = comicFilter.filter;
            filter.name = getString3(ctx, EditorResources.Str.video_editor_build_in_filter_cartoon_manhua);
            filter.id = -3;
            filter.packageId = "Cartoon";
            filter.category = getString3(ctx, EditorResources.Str.video_editor_build_in_filter_cartoon_category);
            filter.rank = 0;
            filter.type = 1;

            comicFilter.status = 8;
            comicFilter.origin = /* Built In */1;
            comicFilter.cover = new ImageSpec(/* Resource */0, EditorResources.DrawableIds.ic_preview_manhua);
        }
        return comicFilter;
    }

    public static void insertBuiltinFilters(Context ctx, List<FilterCategory> categories, List<FilterItem> filters) {
        for (int i = 0; i < categories.size(); ++i) {
            FilterCategory category = categories.get(i);
            String group = category.name;

            // Walking the filters from last to first and inserting each match at index 0 keeps
            // their original order at the front of the group. For filters [A, B] in one group, B
            // is inserted first, then A, giving [A, B, ...].
            for (int j = filters.size() - 1; j >= 0; --j) {
                FilterItem removeItem = null;
                FilterItem filterItem = filters.get(j);
                String filterCategory = filterItem.filter.category;

                // Filter out beauty
                if (TextUtils.equals(group, getBeautyName(ctx))) {
                    for (FilterItem beautyFilter : category.filters) {
                        // Remove from Group
                        if (TextUtils.equals(beautyFilter.filter.name, getBeautyCategory(ctx))
                                && beautyFilter.filter.id != -4) {
                            removeItem = beautyFilter;
                            break;
                        }
                    }
                    if (removeItem != null) {
                        category.filters.remove(removeItem);
                    }
                }

                // Matching is exact string equality between the group name and the filter's
                // category.
                if (TextUtils.equals(group, filterCategory)) {
                    category.insertFilter(0, filterItem);
                }
            }
        }
    }

    public static boolean isNoneFilter(FilterItem filterItem) {
        // Identified by id alone, so any filter with id -1 counts as none.
        return filterItem.filter.id == -1;
    }

    private static String getBeautyName(Context ctx) {
        return getString3(ctx, EditorResources.Str.video_editor_buildin_filter_beauty_name);
    }

    private static String getBeautyCategory(Context ctx) {
        return getString3(ctx, EditorResources.Str.video_editor_buildin_filter_beauty_category_name);
    }

    private static String getString3(Context ctx, int id) {
        // ctx must be non-null; each call resolves the string from the current resources.
        return ctx.getResources().getString(id);
    }
}
