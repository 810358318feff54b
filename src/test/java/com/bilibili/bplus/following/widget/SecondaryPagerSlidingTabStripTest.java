package com.bilibili.bplus.following.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.player.R;

/** The part's tab strip over a pager: a tab a page, a tap turns to its page, a tap on the shown page reselects it. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryPagerSlidingTabStripTest {
    @Test
    public void tabsFollowThePagerAndReselectTheShownPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] titles = {"All", "Video", "Article"};
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        SecondaryPagerSlidingTabStrip strip = new SecondaryPagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip);
        root.addView(pager);
        activity.setContentView(root);
        strip.setViewPager(pager);
        List<Integer> reselected = new ArrayList<>();
        strip.setOnPageReselectedListener(reselected::add);

        assertEquals(3, strip.getTabCount());
        assertEquals("Video", ((TextView) strip.getTabView(1).findViewById(R.id.tab_title)).getText().toString());
        strip.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        strip.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[2]", reselected.toString());
    }
}
