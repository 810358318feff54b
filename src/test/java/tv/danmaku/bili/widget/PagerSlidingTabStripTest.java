package tv.danmaku.bili.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    private static final class Pages extends PagerAdapter {
        final String[] titles;

        Pages(String... titles) {
            this.titles = titles;
        }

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
            TextView page = new TextView(container.getContext());
            page.setText(titles[position]);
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
    }

    @Test
    public void tabsFollowThePagerAndAClickTurnsThePageOrReportsAReselect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages("Home", "Hot", "Follow"));
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 120));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 600));
        activity.setContentView(root);
        tabs.setViewPager(pager);
        List<String> events = new ArrayList<>();
        tabs.setOnTabClickListener(position -> events.add("click " + position));
        tabs.setOnPageReselectedListener(position -> events.add("reselect " + position));

        assertEquals(3, tabs.getTabCount());
        assertEquals("Follow", ((TextView) tabs.getTabView(2)).getText().toString());
        assertTrue(tabs.getTabView(0).isSelected());

        tabs.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getTabView(2).isSelected());

        tabs.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[click 2, reselect 2]", events.toString());

        ((Pages) pager.getAdapter()).titles[0] = "Live";
        tabs.notifyDataSetChanged();
        assertEquals("Live", ((TextView) tabs.getTabView(0)).getText().toString());
        assertTrue(tabs.getTabView(2).isSelected());
    }
}
