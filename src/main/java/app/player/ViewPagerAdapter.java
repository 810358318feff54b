/*
 * Pages through a caller-supplied list of views, using each view itself as the page key. setViews
 * must run before the pager asks for a count, and setListener before the first page is created. A
 * view is attached and reported to the listener only while it has no parent. Because destroyItem
 * leaves views in place, each view is added and reported at most once while it stays in the
 * container.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    private ArrayList<T> mItems;

    public void setViews(ArrayList<T> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    private OnViewPositionListener listener;

    public void setListener(OnViewPositionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int i) {
        View itemView = mItems.get(i);
        if (itemView.getParent() == null) {
            container.addView(itemView);
            listener.onViewPositioned(itemView, i);
        }
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
