/*
 * Supplies one MaterialPreviewFragment per ImageItem to a pager, and every page shares the
 * adapter's single type code.
 */
package com.bilibili.upper.contribute.picker.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
    private List<ImageItem> items = new ArrayList<>();
    private int mimeType; //资源类型：视频或图片

    public PreviewPagerAdapter(FragmentManager fm, List<ImageItem> items, int mimeType) {
        super(fm);
        // A null list keeps the empty default; a non-null list is kept by reference, not copied.
        if (items != null) {
            this.items = items;
        }
        this.mimeType = mimeType;
    }

    public void setItems(List<ImageItem> items) {
        // Does not notify the pager, so the caller must call notifyDataSetChanged after replacing
        // the items.
        this.items = items != null ? items : new ArrayList<ImageItem>();
    }

    public MaterialPreviewFragment createItemFragment(int position) {
        return MaterialPreviewFragment.newInstance(items.get(position), mimeType);
    }

    /**
     * Builds a fresh fragment for each requested page; the index must be below getCount.
     */
    @Override
    public Fragment getItem(int i) {
        return createItemFragment(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
