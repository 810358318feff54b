/*
 * Builds one filter category from a network category bean. It copies the bean's id, rank, name and
 * type, wraps each non-null filter entry in a FilterItem tagged with the category name, and sorts
 * those items by FilterItem's own ordering. Categories compare with each other by ascending rank.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterBean;
import com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterWithCategoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterCategory implements Comparable {

    public String name = "";
    public int id;
    public int rank;
    public List<FilterItem> filters = new ArrayList<>();
    public int selectedIndex = 0;
    public int type;

    protected FilterCategory() {
    }

    /**
     * loadCategory must run before the loop because every FilterItem is built with name. A null or
     * empty filterList leaves filters empty and skips the sort.
     */
    public FilterCategory(EditFxFilterWithCategoryBean.CategoryDataBean categoryDataBean) {
        this();
        loadCategory(categoryDataBean);
        List<EditFxFilterBean.FxDataBean> filterList = categoryDataBean.filterList;
        if (filterList != null && filterList.size() > 0) {
            for (EditFxFilterBean.FxDataBean item : filterList) {
                if (item != null) {
                    FilterItem filterItem = new FilterItem(item, name);
                    filters.add(filterItem);
                }
            }
            Collections.sort(filters);
        }
    }

    /**
     * pos must lie in 0..filters.size(), otherwise List.add throws IndexOutOfBoundsException.
     */
    public void insertFilter(int pos, FilterItem filterItem) {
        filters.add(pos, filterItem);
    }

    public int compareRank(@NonNull FilterCategory categoryItem) {
        // Rank 3 against rank 5 gives -2, so the lower rank sorts first.
        return this.rank - categoryItem.rank;
    }

    private void loadCategory(EditFxFilterWithCategoryBean.CategoryDataBean categoryDataBean) {
        this.id = categoryDataBean.id;
        this.rank = categoryDataBean.rank;
        this.name = StringUtils3.nullToEmpty(categoryDataBean.name);
        this.type = categoryDataBean.type;
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        // An argument that is not a FilterCategory throws ClassCastException.
        return compareRank((FilterCategory) obj);
    }
}
