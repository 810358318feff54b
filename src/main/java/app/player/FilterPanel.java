/*
 * Declares the contract between the filter panel view and its listener. The view exposes groups
 * (FilterCategory) and filters (FilterItem) by index, and tracks the selected group and filter,
 * intensity and visibility. The listener receives data-change, item-update, removal, selection and
 * intensity callbacks plus click events.
 */
package app.player;

/**
 * 滤镜面板接口
 */
public interface FilterPanel {
    /**
     * Extends Selectable, so a panel view also reports checked and enabled state.
     */
    interface FilterPanelView extends Selectable {
        /**
         * 获取分组数量
         *
         * @return 分组数量
         */
        int getGroupCount();

        /**
         * 获取分组
         *
         * @param position 分组索引
         */
        FilterCategory getGroupAt(int position);

        /**
         * 获取滤镜数量
         *
         * @return 滤镜数量
         */
        int getFilterCount();

        /**
         * 获取滤镜
         *
         * @param position 滤镜索引
         */
        FilterItem getFilterAt(int position);

        /**
         * 获取被选中滤镜索引
         */
        int getSelectedFilterIndex();

        /**
         * 获取被选中的滤镜
         */
        FilterItem getSelectedFilter();

        /**
         * 获取被选中的分组索引
         */
        int getSelectedGroupIndex();

        /**
         * 选中某个滤镜，操作对象是当前Group
         *
         * @param filterIndex 滤镜索引
         */
        void selectGroup(int filterIndex);

        /**
         * 获取当前选中的Group
         */
        FilterCategory getSelectedGroup();

        /**
         * 获取当前Group轨道
         */
        FilterTrackPresenter getCurrentGroup();

        /**
         * 调节当前滤镜强度
         *
         * @param intensity 滤镜强度
         */
        void setIntensity(float intensity);

        /**
         * 面板是否可见
         */
        boolean isPanelVisible();

        /**
         * 恢复状态
         */
        void reset();

        /**
         * 隐藏面板
         */
        void dismiss();

        void onClick(FilterCategory category);

        void onClick(FilterItem filterItem);

        /**
         * Overload that also carries whether the click came from the user.
         */
        void onClick(FilterItem filterItem, boolean fromUser);
    }

    /**
     * 滤镜面板回调
     */
    interface FilterPanelListener {
        /**
         * Listener methods address items by group and filter index, matching the index-based
         * getters of FilterPanelView.
         */
        void notifyDataChanged();

        void updateItem(int groupIndex, int filterIndex);

        void removeItem(int groupIndex);

        void selectItem(int filterIndex);

        void applyIntensity(float intensity, boolean save);

        void onClick(FilterCategory category);

        void onClick(FilterItem filterItem);
    }
}
