/*
 * Vertical panel with a tab bar on top (a tab strip plus a close button) and a pager below that
 * cannot be swiped, whose pages and titles come from the TabItem entries in tabs through the inner
 * pagerAdapter. ensureViews builds both rows once, during construction, and links the strip to the
 * pager. Close clicks and page changes go to listeners set by the host. setChangePage picks one
 * page index that getItemPosition reports as gone, so that page is recreated whenever the pager
 * re-checks item positions.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.player.AppResources14;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 带可关闭按钮的标签面板
 */
public class CloseableTabPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Backing list for the adapter: getCount returns its size, and every adapter position indexes
     * straight into it.
     */
    private List<TabItem> tabs = new ArrayList<>();
    private PagingViewPager viewPager;
    private RelativeLayout tabBar;
    private PagerSlidingTabStrip tabStrip;
    private View closeButton;
    private CloseListener closeListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Page index whose view getItemPosition reports as POSITION_NONE; -1 turns this off. Nothing
     * here resets it, so the same page keeps being recreated on every position check until it is
     * set again.
     */
    private int changeTabIndex = -1;

    public CloseableTabPanel(Context context) {
        super(context);
        setup(context);
    }

    public CloseableTabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * When the panel is inflated from XML, the constructor has already built the tab bar and
     * pager, so the null checks in ensureViews make this second call do nothing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureViews();
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(AppResources14.Colors.video_play_control_panel_background);
        // pagerAdapter is set by a field initializer. Field initializers run before the
        // constructor body calls setup, so pagerAdapter is already assigned here even though it is
        // declared further down.
        ensureViews();
    }

    private void ensureViews() {
        if (tabBar == null) {
            tabBar = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(AppResources14.Layouts.bili_app_player_view_closeable_tab_bar, this, false);
            // addViewInLayout at index 0 keeps the tab bar above any XML children and does not
            // request a layout pass.
            addViewInLayout(tabBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            closeButton = tabBar.findViewById(AppResources14.Ids.close);
            closeButton.setOnClickListener(this);

            tabStrip = (PagerSlidingTabStrip) tabBar.findViewById(AppResources14.Ids.tabs);
            tabStrip.setShouldExpand(false);
            // This may pass null, since setPageChangeListener cannot have run during construction;
            // that method applies the listener again later.
            tabStrip.setOnPageChangeListener(pageChangeListener);
        }

        if (viewPager == null) {
            viewPager = new PagingViewPager(getContext());
            //强制不可滑动
            viewPager.setPagingEnabled(false);
            // Index 1 places the pager directly under the tab bar, ahead of any inflated children.
            addViewInLayout(viewPager, 1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * Only the close button is handled here; without a CloseListener the click is ignored.
     */
    @Override
    public void onClick(View v) {
        //头部的关闭按钮
        if (v == closeButton && closeListener != null) {
            closeListener.onClick();
        }
    }

    public void setOnCloseButtonCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        if (tabStrip != null) {
            tabStrip.setOnPageChangeListener(pageChangeListener);
        }
    }

    public void setCurrentTab(int position) {
        // Positions at or beyond the page count are ignored: with 3 tabs, setCurrentTab(3) does
        // nothing. Negative values are not filtered here.
        if (position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setTabPaddingLeftRight(int paddingLeftRight) {
        if (tabStrip != null) {
            tabStrip.setTabPaddingLeftRight(paddingLeftRight);
        }
    }

    //强制刷新某个Tab，-1表示不刷新
    public void setChangePage(int position) {
        // This takes effect the next time the pager calls getItemPosition, not immediately.
        changeTabIndex = position;
    }

    /**
     * Anonymous adapter over tabs; every page view comes from TabItem.createView.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal relies on createView returning the same View instance that instantiateItem
            // added for this position.
            TabItem item = getTabItem(position);
            View v = item.createView();
            container.removeView(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabItem item = getTabItem(position);
            View v = item.createView();
            // Tags the view with its position so getItemPosition can later compare it with
            // changeTabIndex.
            v.setTag(position);
            container.addView(v);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabItem item = getTabItem(position);
            return item.getTitle();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int position;
            // With -1, every page keeps the base class's default result.
            if (changeTabIndex == -1) {
                position = super.getItemPosition(object);
            } else {
                // Reads the position tag set in instantiateItem, which records where the page was
                // when it was built.
                int index = ((Integer) ((View) object).getTag()).intValue();
                if (index == changeTabIndex) {
                    // POSITION_NONE makes the ViewPager destroy this page and instantiate it
                    // again. For example, after setChangePage(1) the page tagged 1 is rebuilt and
                    // the other pages stay.
                    position = POSITION_NONE;
                } else {
                    position = super.getItemPosition(object);
                }
            }
            return position;
        }

        public TabItem getTabItem(int position) {
            return tabs.get(position);
        }
    };

    public interface CloseListener {
        void onClick();
    }

    /**
     * Supplies a tab's title and page view; createView is called both when a page is added and
     * when it is removed.
     */
    public interface TabItem {
        CharSequence getTitle();

        View createView();
    }
}
