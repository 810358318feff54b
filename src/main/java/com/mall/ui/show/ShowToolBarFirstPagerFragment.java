/*
 * Hosts a toolbar of presenter-supplied tabs above a pager backed by ShowTabPagerAdapter. onCreate
 * reads the nightStyle flag from the launch URI, inflateContent creates the presenter, and
 * onViewCreated styles the toolbar, attaches the tab listener and hands the URI to the presenter.
 * showTabs loads the pager titles, adds one custom tab per name and moves the pager to
 * presenter.getTabIndex. Selecting a tab whose label contains "C" opens another page for result
 * with request code 19999. onPause, and a returned result that carries data, both re-select the
 * first tab, while a result without data finishes the activity.
 */
package com.mall.ui.show;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ResourceIds3.AttrRes;
import app.player.ResourceIds3.ColorRes2;
import app.player.ResourceIds3.DrawableRes;
import app.player.ResourceIds3.IdRes2;
import app.player.ResourceIds3.LayoutRes2;
import app.player.ResourceIds3.StringRes2;
import app.player.ShowHomeContract;
import app.player.ShowHomePresenterImpl;
import app.player.ShowTabPagerAdapter;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.facebook.drawee.drawable.ScalingUtils;
import com.mall.base.context.MallContext;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowToolBarFirstPagerFragment extends MallBaseFragment implements ShowHomeContract.ShowHomeView {

    private ViewPager viewPager;
    private ShowHomeContract.ShowHomePresenter presenter;
    private TabLayout tabLayout;
    /**
     * Created in onViewCreated and given the tab titles in showTabs.
     */
    private ShowTabPagerAdapter pagerAdapter;

    private List<View> pageViews;

    /**
     * Set only in onCreate, so it is fixed for the fragment's lifetime and drives every day/night
     * choice below.
     */
    private boolean nightStyle = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        // Case-sensitive match: "TRUE" or a missing parameter leaves day styling.
        nightStyle = "true".equals(uri.getQueryParameter("nightStyle"));
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, @NonNull ViewGroup container) {
        View root = inflater.inflate(LayoutRes2.show_cosor_home_main, null, false);
        presenter = new ShowHomePresenterImpl(this);
        presenter.setInactive();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(IdRes2.mall_show_pager);
        Toolbar toolbar = this.toolbar;
        toolbar.setBackgroundResource(isNightStyle() ? DrawableRes.mall_show_tool_bar_background_night : DrawableRes.mall_show_tool_bar_background);
        toolbar.setNavigationIcon(isNightStyle() ? DrawableRes.mall_icon_back_night : DrawableRes.mall_icon_back);
        toolbar.findViewById(IdRes2.view_titletext).setVisibility(View.GONE);
        tabLayout = (TabLayout) toolbar.findViewById(IdRes2.mall_show_tabs);
        tabLayout.setSelectedTabIndicatorColor(UiUtils.getColor(isNightStyle() ? ColorRes2.mall_common_pink_night : ColorRes2.pink));
        tabLayout.setSelectedTabIndicatorHeight(UiUtils.dp2px(MallContext.getInstance().getApplication(), 5));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView nameTv = (TextView) tab.getCustomView().findViewById(IdRes2.mall_show_toolbar_tv_name);
                nameTv.setTextSize(18);
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                nameTv.setTextColor(UiUtils.getColor(isNightStyle() ? ColorRes2.mall_show_toolbar_text_select_night : ColorRes2.white));
                // Any label containing a capital "C" triggers the navigation. Its result is
                // handled in onActivityResult under the same code, 19999.
                if (!TextUtils.isEmpty(nameTv.getText()) && nameTv.getText().toString().contains("C")) {
                    openUrlForResult("exampleapp://mall/show/cos", 19999);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView nameTv = (TextView) tab.getCustomView().findViewById(IdRes2.mall_show_toolbar_tv_name);
                nameTv.setTextSize(14);
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                nameTv.setTextColor(UiUtils.getColor(isNightStyle() ? ColorRes2.mall_show_toolbar_text_unselect_night : ColorRes2.mall_show_toolbar_text_unselect));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pagerAdapter = new ShowTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        presenter.handleUri(getActivity().getIntent().getData());
    }

    @Override
    public int getToolbarLayoutId() {
        return LayoutRes2.show_cosor_home_main_one_pager_appbar;
    }

    @Override
    public void showTabs(List<String> tabs, List<String> names) {
        if (tabs == null || names == null) return;
        // Titles feed the pager adapter and names feed the tab labels; the first tab is added as
        // selected.
        pagerAdapter.setTitles(tabs);
        for (int i = 0; i < names.size(); i++) {
            View root = LayoutInflater.from(getContext()).inflate(LayoutRes2.mall_show_toolbar_item_layout, null, false);
            TextView nameTv = (TextView) root.findViewById(IdRes2.mall_show_toolbar_tv_name);
            nameTv.setText(names.get(i));
            nameTv.setTextColor(UiUtils.getColor(isNightStyle() ? ColorRes2.mall_show_home_tab_selector_night : ColorRes2.mall_show_home_tab_selector));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(root);
            if (i == 0)
                tabLayout.addTab(tab, true);
            else
                tabLayout.addTab(tab);
        }
        // Moves the pager to the presenter's chosen index after the tabs are added;
        // notifyDataSetChanged then tells the pager that the adapter's titles changed.
        int tabIndex = presenter.getTabIndex();
        viewPager.setCurrentItem(tabIndex);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoadingMessage(String message) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showToast(String message) {
        showToastMessage(message);
    }

    @Override
    public String getPageName() {
        return getString(StringRes2.show_cosor_home);
    }

    @Override
    public void showData(ShowHomeContract.ShowHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected List<View> createHeaderViews() {
        return createPageViews();
    }

    private List<View> createPageViews() {
        pageViews = new ArrayList<>();
        ScalableImageView mall_ic_share_weixin = new ScalableImageView(getHostContext());
        ScalableImageView mall_ic_share_message = new ScalableImageView(getHostContext());
        ScalableImageView mall_ic_share_more = new ScalableImageView(getHostContext());
        pageViews.add(0, mall_ic_share_weixin);
        pageViews.add(1, mall_ic_share_message);
        pageViews.add(2, mall_ic_share_more);
        int size = pageViews.size();
        for (int i = 0; i < size; i++) {
            ImageView view = (ScalableImageView) pageViews.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dp2px(getActivity(), 22), UiUtils.dp2px(getActivity(), 22));
            if (i == pageViews.size() - 1) {
                lp.rightMargin = UiUtils.dp2px(getHostContext(), 0);
            } else {
                lp.rightMargin = UiUtils.dp2px(getHostContext(), 20);
            }
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
            ((ScalableImageView) view).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // In night style, each view is also tinted with white_alpha70 through setColorFilter,
            // on top of the night flag passed to the binder.
            if (isNightStyle()) {
                view.setColorFilter(UiUtils.getColor(ColorRes2.white_alpha70));
            }
        }
        new ShowHomeMenuBinder(this, presenter, pageViews, isNightStyle()).bind();
        return pageViews;
    }

    private boolean isNightStyle() {
        return nightStyle;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setupStatusBar(View v) {
        // Same dark-theme fallback as the other show fragment, but here the else branch does not
        // clear the status bar dark mode.
        if (UiUtils.isDarkTheme() && !StatusBarUtils.isStatusBarColorSupported()) {
            setStatusBarMode(StatusBarMode.IMMERSIVE);
            int primaryColor = ThemeUtils.getThemeColor(getActivity(), AttrRes.colorPrimary);
            StatusBarUtils.applyStatusBarTint(getActivity(), primaryColor);
        } else {
            super.setupStatusBar(v);
        }
    }

    @Override
    public void onPause() {
        // Re-selects the first tab whenever the fragment pauses, such as when the page opened for
        // result comes on top, so the selection returns to index 0.
        if (tabLayout != null) {
            TabLayout.Tab title = tabLayout.getTabAt(0);
            tabLayout.setSelect(title);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 19999. A result with data re-selects the first tab, while no data,
        // as when the opened page closes without setting a result, finishes this activity as well.
        if (requestCode == 19999) {
            if (data != null) {
                if (tabLayout != null) {
                    tabLayout.setSelect(tabLayout.getTabAt(0));
                }
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public String getPageTag() {
        return null;
    }

    @Override
    public Bundle getPageViewExtras() {
        return null;
    }
}
