package tv.danmaku.bili.ui.rank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.category.CategoryManager;
import tv.danmaku.bili.ui.BaseActivity;

/**
 * The video rankings (bilibili://rank?order_type=&tid=): a tab a ranking, the site's orders that
 * RankVideoLoader asks for (1 origin, 2 all, 3 bangumi) and, when tid names a region, that
 * region's ranking after them. The region's tab shows first, else the order_type's (the first
 * one when the link names none).
 */
public class RankPagerActivity extends BaseActivity {
    private static final int[] ORDERS = {1, 2, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.rank_title);
        Bundle extras = getIntent().getExtras() == null ? Bundle.EMPTY : getIntent().getExtras();
        int orderType = extras.getInt("order_type");
        int tid = extras.getInt("tid");

        String[] titles = getResources().getStringArray(R.array.rank_order_tabs);
        final List<RankListFragment2> pages = new ArrayList<>();
        final List<String> pageTitles = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < ORDERS.length; i++) {
            if (ORDERS[i] == orderType) {
                current = i;
            }
            pages.add(RankListFragment2.newInstance(ORDERS[i], 0, titles[i]));
            pageTitles.add(titles[i]);
        }
        if (tid > 0) {
            CategoryMeta region = CategoryManager.getCategoryChild(this, tid);
            String title = region != null && region.mTypeName != null ? region.mTypeName : getString(R.string.rank_region_tab);
            current = pages.size();
            pages.add(RankListFragment2.newInstance(0, tid, title));
            pageTitles.add(title);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        root.addView(tabs);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.rank_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tabs.setupWithViewPager(pager);
        pager.setCurrentItem(current);
        setContentView(root);
    }
}
