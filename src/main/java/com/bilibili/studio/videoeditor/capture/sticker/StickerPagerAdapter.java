/*
 * Pager adapter over a fixed list of prebuilt page views. A view is added to the container only
 * when it has no parent, since adding a view that already has one throws. destroyItem leaves views
 * attached, so pages are reused rather than rebuilt.
 */
package com.bilibili.studio.videoeditor.capture.sticker;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private List<View> views;

    StickerPagerAdapter(List<View> viewList) {
        views = viewList;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself, so an identity comparison suffices.
        return view == object;
    }
}
