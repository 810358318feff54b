/*
 * A filter provider variant that leaves out the custom-effect category once remote data arrives
 * and counts categories from index 0. A null or unmatched filter maps to list position 0 rather
 * than -1. The base constructor still runs initFilters, which adds the custom-effect category and
 * the sorted built-in filters. onCategoriesLoaded then replaces both lists with the remote
 * categories and their flattened filters.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditFxFilterDefaultProvider extends EditFxFilterItemProvider {

    public EditFxFilterDefaultProvider(Context context) {
        super(context);
    }

    @Override
    public int findCategoryIndex(int selectedFilterIndex) {
        // Keeps the last category whose start offset is at or below the filter index; offsets rise
        // in list order as set in onCategoriesLoaded. Example: offsets 0, 5, 8 and index 6 give 1.
        // An empty list or no match returns 0.
        int selectedIndex = 0;
        for (int i = 0; i < categories.size(); ++i) {
            if (selectedFilterIndex >= categories.get(i).selectedIndex) {
                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    @Override
    protected int findFilterIndex(@Nullable EditFxFilter fxFilter) {
        // A null clip filter falls back to position 0 instead of -1, so the base applyClipFilter
        // selects the first entry whenever the list is non-empty.
        if (fxFilter == null) {
            return 0;
        }
        for (int i = 0; i < filters.size(); ++i) {
            FilterItem item = filters.get(i);
            if (item.filter != null && item.filter.id == fxFilter.id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 初始化panel相关数据
     */
    @Override
    protected void initFilters(Context context) {
        // 向远端请求特效列表
        remoteDelegate.loadCategories(createRemoteCallback());

        // 添加自定义特效分类
        FilterCategory category = VisualEffectRegistry.getCustomEffect(context);
        categories.add(category);
        // 获取内置本地滤镜列表
        ArrayList<FilterItem> builtinFilters = localDelegate.getBuiltinFilters(context);
        if (EditUtils.isListEmpty(builtinFilters)) {
            // With no built-in filters the method stops here and selectedFilter keeps its previous
            // value.
            return ;
        }
        filters.addAll(builtinFilters);
        Collections.sort(filters);

        if (selectedFilter == null) {
            // The first filter after sorting becomes the default only when nothing was selected
            // before.
            selectedFilter = filters.get(0);
        }
    }

    /**
     * 分类列表加载完成
     * - 选择默认分类
     * - 在列表最前端添加内置滤镜
     * - 按分类展开滤镜列表
     * - 匹配本地已下载的滤镜资源
     */
    @Override
    protected void onCategoriesLoaded(List<FilterCategory> data) {
        // The remote list replaces categories wholesale, so the custom-effect category added in
        // initFilters is dropped here.
        categories.clear();
        categories.addAll(data);
        if (selectedCategory == null && categories.size() > 0) {
            selectedCategory = categories.get(0);
        }

        // 在列表最前端添加内置滤镜
        FilterProvider.insertBuiltinFilters(context, categories, filters);
        // Anything the list holds at this point is cut back to the single none filter, which then
        // sits at index 0 ahead of every category's filters.
        if (filters.size() > 0) {
            filters.clear();
            filters.add(FilterProvider.getNoneFilter(context));
        }
        int selectedIndex = 0;
        for (int i = 0; i < categories.size(); ++i) {
            FilterCategory category = categories.get(i);
            // Once an earlier category has added filters, the offset adds 1 for the leading none
            // filter. Example: sizes 4, 3, 2 give offsets 0, 5, 8.
            category.selectedIndex = selectedIndex > 0 ? selectedIndex + 1 : selectedIndex;
            selectedIndex += category.filters.size();
            filters.addAll(category.filters);
        }

        // Runs after the flat list is complete so every remote item can be matched against files
        // already on disk.
        localDelegate.matchRemoteFilters(filters);
    }
}
