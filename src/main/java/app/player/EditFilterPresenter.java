package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editor.EditorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜的presenter 负责数据和ui或者调用层的交互
 */
public class EditFilterPresenter implements FilterPanel.FilterPanelView {
    private EditFxFilterItemProvider editorStore;
    private ResourceLoader resourceLoader;
    private FilterPanel.FilterPanelListener callback;

    private FilterEditFragment.OnCompleteListener loadCallback;
    private NetworkMonitor.NetworkChangeListener modListener = type -> {
        if (!NetworkMonitor.getInstance().isOnlineNetwork() && editorStore != null) {
            editorStore.startDownloads();
        }
    };

    public EditFilterPresenter(Context ctx, FilterPanel.FilterPanelListener callback, FilterEditFragment.OnCompleteListener loadCallback) {
        this.callback = callback;
        this.editorStore = EditorProvider.getInstance().getSecondaryHelper();
        this.loadCallback = loadCallback;
        editorStore.setCallback(createStoreListener());
        resourceLoader = new ResourceLoader(createResourceListener());
        // dismiss() removes this listener. Until then the monitor keeps the presenter reachable.
        NetworkMonitor.getInstance().addListener(modListener);
        onInit();

        // Polls up to 5 times at 100 ms for categories, then rebuilds anyway, using the flat list
        // if none arrived. The rebuild and loadCallback run on this thread.
        new Thread(() -> {
            for (int i = 0; i < 5; i++) {
                if (editorStore.getCategoryCount() != 0) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only reported, and polling continues.
                    ErrorReporter2.report(e);
                }
            }

            rebuildFilterList();
        }).start();



    }

    // 存储每个FilterGroup首项在FilteredList的偏移
    private List<Integer> groupOffsets = new ArrayList<>();
    private List<FilterItem> filteredFilters = new ArrayList<>();

    /**重新构建过滤过的列表, 然后再加载面板*/
    private void rebuildFilterList() {
        filteredFilters.clear();
        groupOffsets.clear();

        // 没有分组时, 直接加入全部滤镜
        if (editorStore.getCategoryCount() == 0) {
            for (int i = 0; i < editorStore.getFilterCount(); i++) {
                filteredFilters.add(editorStore.getFilter(i));
            }
        }

        // removedCount adds up across groups, so each offset is the start in the store minus the
        // hidden filters before it. Starts 0, 5, 9 with 2 hidden in group 0 and 1 in group 1 give
        // offsets 0, 3, 6.
        for (int i = 0, removedCount = 0; i < editorStore.getCategoryCount(); i++) {
            int itemStart = editorStore.getCategory(i).selectedIndex;
            groupOffsets.add(itemStart - removedCount);
            // getSelectedGroupIndex() returns the category count, so every group but the last ends
            // where the next one starts.
            int itemEnd = (i + 1 < getSelectedGroupIndex()) ? editorStore.getCategory(i + 1).selectedIndex : editorStore.getFilterCount();

            for (int j = itemStart; j < itemEnd; j++) {
                if (isVisibleFilter(editorStore.getFilter(j).filter)) {
                    filteredFilters.add(editorStore.getFilter(j));
                } else {
                    removedCount++;
                }
            }

        }
        if (loadCallback != null) {
            loadCallback.onComplete();
        }
    }

    /**
     * 在FilteredList里查找所在组的偏移
     */
    public int findGroupOffset(int index) {
        // The store maps index to a category. Past the end it falls back to the last offset, and
        // with no offsets it returns 0.
        index = editorStore.findCategoryIndex(index);

        if (groupOffsets.size() <= index) {
            if (groupOffsets.size() <= 0) {
                return 0;
            } else {
                index = groupOffsets.size() - 1;
            }
        }

        return groupOffsets.get(index);
    }

    /** 过滤掉不显示的滤镜 */
    private boolean isVisibleFilter(EditFxFilter filter) {
        return filter.type == 0 || filter.id == -3 || filter.id == -2;
    }

    public void onInit() {
    }

    @Override
    public FilterTrackPresenter getCurrentGroup() {
        return null;
    }

    @Override
    public boolean isIntensityAdjustable() {
        return false;
    }

    @Override
    public boolean isIntensityBarShown() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onClick(FilterItem filter) {
        // Item点击处理
        if (FileStatusUtils.isOriginLocal(filter.origin)) {
            // A local-origin item is downloaded first instead of being applied.
            filter.status = 1;
            filter.lastUsedTime = 1;
            resourceLoader.startDownload(filter.getDownloadUrl());
            callback.notifyDataChanged();
        } else {
            editorStore.setSelectedFilter(filter);
            // The intensity bar is enabled unless packageId is "None".
            callback.applyIntensity(filter.filter.intensity, !TextUtils.equals("None", filter.filter.packageId));
            callback.onClick(filter);
        }

    }

    @Override
    public void onClick(FilterItem filter, boolean isThisAnim) {

    }

    @Override
    public void onClick(FilterCategory group) {
        if (editorStore.setSelectedCategory(group)) {
            callback.onClick(group);
        }
    }

    @Override
    public void setIntensity(float intensity) {
    }

    @Override
    public void selectGroup(int index) {
        int groupIndex = 0;
        // 找到index所在的分组
        for (int i = 0; i < groupOffsets.size(); i++) {
            // With offsets 0, 3, 6 and index 4, groupIndex becomes 2, so group 1 is chosen.
            if (index >= groupOffsets.get(i)) {
                groupIndex++;
            } else {
                break;
            }
        }

        FilterCategory category = getGroupAt(groupIndex - 1);

        // Refreshes only when the group actually changes.
        if (category != null && !category.equals(editorStore.getSelectedCategory())) {
            editorStore.setSelectedCategory(category);
            callback.notifyDataChanged();
        }
    }

    @Override
    public boolean isPanelVisible() {
        return editorStore.getCategoryCount() > 0;
    }

    @Override
    public void dismiss() {
        if (modListener != null) {
            NetworkMonitor.getInstance().removeListener(modListener);
        }
        editorStore.startDownloads();
    }

    @Override
    public int getSelectedFilterIndex() {
        // Returns -1 when the selected filter is hidden or missing from the list.
        return filteredFilters.indexOf(getSelectedFilter());
    }

    @Override
    public FilterItem getSelectedFilter() {
        return editorStore.getSelectedFilter();
    }

    @Override
    public FilterItem getFilterAt(int index) {
        return EditUtils.isValidIndex(filteredFilters, index) ? filteredFilters.get(index) : null;
    }

    @Override
    public int getFilterCount() {
        return filteredFilters.size();
    }

    @Override
    public int getGroupCount() {
        return editorStore.getSelectedCategoryIndex();
    }

    @Override
    public FilterCategory getSelectedGroup() {
        return editorStore.getSelectedCategory();
    }

    @Override
    public FilterCategory getGroupAt(int index) {
        return editorStore.getCategory(index);
    }

    @Override
    public int getSelectedGroupIndex() {
        return editorStore.getCategoryCount();
    }

    private EditFxFilterItemProvider.ProviderCallback createStoreListener() {
        return new EditFxFilterItemProvider.ProviderCallback() {
            @Override
            public void onFailed() {
                callback.notifyDataChanged();
            }

            @Override
            public void onFilterChanged(FilterItem filterItem) {
                // Store-driven changes get the same handling as a tap.
                onClick(filterItem);
                callback.notifyDataChanged();
            }

            @Override
            public void onSelectionChanged(int categoryIndex, int itemIndex) {
                callback.updateItem(categoryIndex, itemIndex);
            }
        };
    }


    private ResourceLoader.ResourceLoadListener createResourceListener() {
        return new ResourceLoader.ResourceLoadListener() {
            @Override
            public void onPathAdded(String path) {
                editorStore.applyDownloadedFilter(path);
            }

            @Override
            public void onPathRemoved(String path) {
                editorStore.markDownloadFailed(path);
            }

            @Override
            public void onError() {
                callback.selectItem(101);
            }

            @Override
            public void onReady() {
                callback.selectItem(100);
            }

            @Override
            public void onResource(ModResource resource) {
                editorStore.applyModFilter(resource);
            }

            @Override
            public void onDone() {
                callback.selectItem(100);
            }
        };
    }


}
