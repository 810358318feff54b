/*
 * Shows a pager of tabs inside the toolbar and a row of menu icons in the header. It is driven by
 * a presenter that handles the launching intent's URI and later calls showTabs to fill the tabs.
 * createContentView creates the presenter, and onViewCreated depends on it to handle the URI.
 * highlightTab gives the selected tab a larger, bold title. The pager listener calls it on the
 * first scroll callback and on every page selection.
 */
package com.mall.ui.show;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.R;
import app.player.ShowHomeContract;
import app.player.ShowHomePresenterImpl;
import app.player.ShowTabPagerAdapter;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ShowToolBarFragment extends MallBaseFragment implements ShowHomeContract.ShowHomeView {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ShowTabPagerAdapter adapter;
    private ShowHomeContract.ShowHomePresenter presenter;
    /**
     * Lets only the first onPageScrolled call highlight a tab. After that, highlighting follows
     * onPageSelected alone.
     */
    private boolean firstScroll = true;
    /**
     * Replaced with a new list each time createMenuViews runs.
     */
    private List<View> menuViews;

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.show_cosor_home_main, null, false);

        // The presenter is built with this fragment as its view. showData can later replace it
        // with the instance the presenter passes back.
        presenter = new ShowHomePresenterImpl(this);
        presenter.setActive();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.mall_show_pager);
        // The toolbar is inherited from the base fragment and must already exist at this point.
        // Its layout comes from getToolbarLayoutId.
        Toolbar toolbar = this.toolbar;
        toolbar.setBackgroundColor(UiUtils.getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.mall_ic_global_back);
        View viewTitle = toolbar.findViewById(R.id.view_titletext);
        viewTitle.setVisibility(View.GONE);

        // The tab strip is looked up in the toolbar, not in the content view, so it must be part
        // of the toolbar layout.
        tabStrip = (PagerSlidingTabStrip) toolbar.findViewById(R.id.mall_show_tabs);
        tabStrip.setTabRes(R.layout.mall_show_item_tab);
        adapter = new ShowTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // The listener is registered on the strip, not directly on the pager.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstScroll) {
                    highlightTab(position);
                }
                firstScroll = false;
            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }
        });

        // Intent data can be null when the activity was started without a URI. The presenter
        // receives it as is.
        presenter.handleUri(getActivity().getIntent().getData());
    }

    /**
     * Each tab view must be a RelativeLayout containing a tab_title TextView. The tab at position
     * gets 16sp bold text and every other tab gets 14sp normal text. A position outside the tab
     * range leaves all tabs at 14sp normal.
     */
    private void highlightTab(int position) {
        for (int i = 0, size = tabStrip.getTabCount(); i < size; i++) {
            RelativeLayout group = (RelativeLayout) tabStrip.getTabView(i);
            TextView title = (TextView) group.findViewById(R.id.tab_title);
            if (i == position) {
                title.setTextSize(16);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                title.setTextSize(14);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String s){

    }

    /**
     * params go to the pager adapter and titles go to the strip, so the two lists pair up by
     * index. The presenter's tab index is selected and highlighted before both the strip and the
     * adapter are notified. For example, index 1 with three titles makes tab 1 16sp bold and tabs
     * 0 and 2 14sp normal.
     */
    @Override
    public void showTabs(List<String> params, List<String> titles) {
        adapter.setTitles(params);
        tabStrip.setTabs(titles);
        int index = presenter.getTabIndex();
        viewPager.setCurrentItem(index);
        highlightTab(index);
        tabStrip.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return getString(R.string.show_cosor_home);
    }
    @Override
    public int getToolbarLayoutId() {
        return R.layout.show_cosor_home_main_appbar;
    }

    @Override
    public void showEmpty() {

    }

    public void showError() {

    }

    @Override
    public void showData(ShowHomeContract.ShowHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected List<View> createHeaderViews() {
        return createMenuViews();
    }

    /**
     * Builds three 22dp square image views with centre-crop scaling. Views 0 and 1 get a 20dp
     * right margin and the last view gets 0dp, so the spacing falls only between icons. The views
     * are bound right away with the non-translucent binder, using the presenter held at that
     * moment.
     */
    private List<View> createMenuViews() {
        menuViews = new ArrayList<>();
        menuViews.add(0, new ScalableImageView(getHostContext()));
        menuViews.add(1, new ScalableImageView(getHostContext()));
        menuViews.add(2, new ScalableImageView(getHostContext()));

        for (int i = 0, size = menuViews.size(); i < size; i++) {
            ScalableImageView view = (ScalableImageView) menuViews.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp2px(getActivity(),22), UiUtils.dp2px(getActivity(),22));
            if (i == menuViews.size() - 1) {
                params.rightMargin = UiUtils.dp2px(getHostContext(),0);
            } else {
                params.rightMargin = UiUtils.dp2px(getHostContext(),20);
            }
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);

            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        ShowHomeMenuBinder binder = new ShowHomeMenuBinder(this, presenter, menuViews);
        binder.bind();
        return menuViews;
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Delegates to the base fragment's openUrl.
     */
    public void navigateTo(String url) {
        openUrl(url);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public Bundle getPageExtras() {
        return null;
    }

    public void showContent() {

    }
}
