package com.bilibili.pegasus.category;

import app.player.StableIdSection;

import java.util.List;

/**
 * Section that shows a whole list as one row of view type 3. getItem ignores position and returns
 * the list itself.
 */
class SingleItemAdapter<T> extends StableIdSection {
    private List<T> items;

    SingleItemAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public Object getItem2(int position) {
        return getItems(position);
    }

    public List<T> getItems(int position) {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    // the whole list is shown as one item, or none when it is empty
    @Override
    public int getCount5() {
        return items == null || items.size() == 0 ? 0 : 1;
    }
}
