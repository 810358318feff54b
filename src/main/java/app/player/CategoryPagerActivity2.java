/*
 * Base activity for tabbed category pages. It inflates the shared pager layout, gives the app bar
 * its elevation and the top navigation bar none, and exposes the tab strip and ViewPager to
 * subclasses. It then sets up the toolbar and its scroll interpolator.
 */
package app.player;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.bilibili.norraria.videoliveplayer.ui.SearchableActivity;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CategoryPagerActivity2 extends SearchableActivity {

    protected PagerSlidingTabStrip tabs;
    protected ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_live_activity_category_pager_base);

        ViewCompat.setElevation(findViewById(R.id.app_bar), getResources().getDimensionPixelSize(R.dimen.elevation)); //Toolbar 阴影

        ViewCompat.setElevation(findViewById(R.id.nav_top_bar), 0); //Toolbar 阴影
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // setupToolbar runs first because the interpolator step reads the toolbar through
        // getToolbar.
        setupToolbar();
        setupToolbarInterpolator();
    }

    private void setupToolbarInterpolator() {
        Toolbar toolbar = getToolbar();
        // The interpolator applies only when the toolbar's params are AppBarLayout params;
        // requestLayout then applies the changed params.
        if (toolbar.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).setScrollInterpolator(new AppBarScrollInterpolator());
            toolbar.requestLayout();
        }
    }
}
