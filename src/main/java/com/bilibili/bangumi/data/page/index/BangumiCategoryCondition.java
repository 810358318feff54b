/*
 * Models the filter and order options parsed for a category index and converts them to and from
 * PreSelectedFilter. toSelectedFilter builds a preselection from a filter's first value only.
 * select works the other way, marking each value whose keyword the preselection finds. isExpand
 * and isSelect are excluded from JSON.
 */
package com.bilibili.bangumi.data.page.index;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.ui.page.category.index.PreSelectedFilter;
import com.bilibili.bangumi.ui.page.category.index.PreselectedFilterItem;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BangumiCategoryCondition {
    @JSONField(name = "filter")
    @Nullable
    public ArrayList<Filter> filterList;
    public List<Item> order;

    @Keep
    public static class Filter {
        public String field;
        public String name;
        @JSONField(name = "values")
        @Nullable
        public ArrayList<Item> values;
        @JSONField(deserialize = false, serialize = false)
        public boolean isExpand;

        public PreSelectedFilter toSelectedFilter() {
            // Holds at most one item, so a null or empty values list yields a preselection with no
            // items.
            ArrayList<PreselectedFilterItem> filterList = new ArrayList<>(1);
            if (values != null && values.size() >= 1) {
                filterList.add(values.get(0).toSelectedItem());
            }
            return new PreSelectedFilter(field, name, filterList);
        }

        @Nullable
        public Item select(PreSelectedFilter filter) {
            Item selectedItem = null;
            if (!field.equals(filter.key) || values == null) {
                return null;
            }
            for (Item obj : values) {
                PreselectedFilterItem selected = filter.findItem(obj.keyword);
                obj.isSelect = selected != null;
                if (selected != null) {
                    selectedItem = obj;
                }
            }
            return selectedItem;
        }
    }

    @Keep
    public static class Item {
        public String field;
        public String name;
        public String keyword;
        public String sort;
        @JSONField(deserialize = false, serialize = false)
        public boolean isSelect;

        public PreselectedFilterItem toSelectedItem() {
            // Uses keyword as the key when field is null or empty.
            return new PreselectedFilterItem(TextUtils.isEmpty(field) ? keyword : field, name);
        }

    }
}
