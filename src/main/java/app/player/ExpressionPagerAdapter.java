/*
 * Pages a ViewPager through prebuilt expression panels, using each panel view itself as the page
 * key.
 */
package app.player;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ExpressionPagerAdapter extends PagerAdapter {

    private SparseArray<BaseExpressionPanel> panels;

    /**
     * Pages are looked up by key, so keys are expected to run from 0 to size-1. The array is kept
     * as given, not copied.
     */
    public ExpressionPagerAdapter(SparseArray<BaseExpressionPanel> panels) {
        super();
        this.panels = panels;
    }

    @Override
    public int getCount() {
        return panels == null ? 0 : panels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The same panel instance is reused whenever its page is recreated. destroyItem detaches
        // it first, so it is not added to a second parent.
        View view = panels.get(position);
        container.addView(view, new ViewPager.LayoutParams());

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
    }
}
