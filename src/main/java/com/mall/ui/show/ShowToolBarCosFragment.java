/*
 * Shows a topic page opened through Router with topic id 0 and name "COSPLAY", under a toolbar of
 * presenter-supplied tabs. inflateContent creates the presenter and reads the theme flag.
 * onViewCreated then styles the toolbar, attaches the tab listener and fills a one-page pager.
 * Tabs arrive through showTabs as custom views; the listener enlarges and bolds the selected label
 * and resets the others. After the first selection, choosing the tab labelled "票务" sets RESULT_OK
 * and closes the activity. createPageViews builds three 22 dp image views, binds them with
 * ShowHomeMenuBinder and returns them as header views.
 */
package com.mall.ui.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.player.StatusBarUtils;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.facebook.drawee.drawable.ScalingUtils;
import com.mall.base.context.MallContext;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowToolBarCosFragment extends MallBaseFragment implements ShowHomeContract.ShowHomeView {

    private ViewPager viewPager;
    private ShowHomeContract.ShowHomePresenter presenter;
    private TabLayout tabLayout;

    private List<View> pageViews;

    /**
     * Starts false, so the first onTabSelected callback only arms it; from then on, selecting the
     * "票務" tab closes the activity.
     */
    private boolean exitOnReturn = false;
    /**
     * Holds what ThemePreferences.isLightTheme returns for the application. When true, the night
     * drawables and colours are used for the toolbar, tab text and menu views.
     */
    private boolean nightStyle = false;

    @Override
    protected View inflateContent(LayoutInflater inflater, @NonNull ViewGroup container) {
        View root = inflater.inflate(LayoutRes2.show_cosor_home_main, null, false);
        // Created here so it exists before onViewCreated calls handleUri.
        presenter = new ShowHomePresenterImpl(this);
        presenter.setInactive();
        nightStyle = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(IdRes2.mall_show_pager);
        Toolbar toolbar = this.toolbar;
        toolbar.setBackgroundResource(nightStyle ? DrawableRes.mall_show_tool_bar_background_night : DrawableRes.mall_show_tool_bar_background);
        toolbar.setNavigationIcon(nightStyle ? DrawableRes.mall_icon_back_night : DrawableRes.mall_icon_back);
        toolbar.findViewById(IdRes2.view_titletext).setVisibility(View.GONE);
        tabLayout = (TabLayout) toolbar.findViewById(IdRes2.mall_show_tabs);
        // Indicator height of 5 dp, converted to pixels with the application context.
        tabLayout.setSelectedTabIndicatorHeight(UiUtils.dp2px(MallContext.getInstance().getApplication(), 5));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on every tab having the custom view inflated in showTabs.
                TextView nameTv = (TextView) tab.getCustomView().findViewById(IdRes2.mall_show_toolbar_tv_name);
                nameTv.setTextSize(18);
                nameTv.setTextColor(UiUtils.getColor(nightStyle ? ColorRes2.mall_show_toolbar_text_select_night : ColorRes2.white));
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Finishes with RESULT_OK, returning the activity's own launch intent as result
                // data, but only once exitOnReturn is already set; otherwise this selection just
                // sets it.
                if (!TextUtils.isEmpty(nameTv.getText()) && "票务".equals(nameTv.getText().toString())
                        && exitOnReturn) {
                    Intent i = new Intent();
                    i.putExtra("back", "back");
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                    getActivity().finish();
                } else {
                    exitOnReturn = true;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView nameTv = (TextView) tab.getCustomView().findViewById(IdRes2.mall_show_toolbar_tv_name);
                // Resets the label to 14 sp, normal weight and the unselected colour, undoing
                // onTabSelected.
                nameTv.setTextSize(14);
                nameTv.setTextColor(UiUtils.getColor(nightStyle ? ColorRes2.mall_show_toolbar_text_unselect_night : ColorRes2.mall_show_toolbar_text_unselect));
                nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getItem ignores position because getCount is always 1. The pager uses the child
        // fragment manager.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return (Fragment) Router.getGlobal().withExtra("topicId", 0L).withExtra("topicName", "COSPLAY").open("action://following/topic_fragmentV2/");
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        // Hands the launch URI to the presenter once the pager and tab listener are ready.
        presenter.handleUri(getActivity().getIntent().getData());
    }

    @Override
    protected void setupStatusBar(View v) {
        // In a dark theme on devices where StatusBarUtils reports no status bar colour support,
        // switches to immersive mode tinted with the theme's colorPrimary. Otherwise it uses the
        // base setup and clears the status bar dark mode when attached to an activity.
        if (UiUtils.isDarkTheme() && !StatusBarUtils.isStatusBarColorSupported()) {
            setStatusBarMode(StatusBarMode.IMMERSIVE);
            int primaryColor = ThemeUtils.getThemeColor(getActivity(), AttrRes.colorPrimary);
            StatusBarUtils.applyStatusBarTint(getActivity(), primaryColor);
        } else {
            super.setupStatusBar(v);
            if (getActivity() != null) {
                StatusBarUtils.clearStatusBarDarkMode(getActivity());
            }
        }
    }

    @Override
    public int getToolbarLayoutId() {
        return LayoutRes2.show_cosor_home_main_one_pager_appbar;
    }

    @Override
    public void showTabs(List<String> tabs, List<String> names) {
        // The tabs list is only null-checked; the labels come from names. The tab at index 1 is
        // added as selected, so names [A, B, C] selects B, and with a single name no tab gets the
        // selected flag.
        if (names == null || tabs == null) return;
        for (int i = 0; i < names.size(); i++) {
            View root = LayoutInflater.from(getContext()).inflate(LayoutRes2.mall_show_toolbar_item_layout, null, false);
            TextView nameTv = (TextView) root.findViewById(IdRes2.mall_show_toolbar_tv_name);
            nameTv.setText(names.get(i));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(root);
            if (i == 1) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab);
            }
        }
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
        // Builds three 22 dp square image views in a row, centred and center-cropped.
        // ShowHomeMenuBinder then binds them with the presenter and the theme flag.
        pageViews = new ArrayList<>();
        ScalableImageView mall_ic_share_weixin = new ScalableImageView(getHostContext());
        ScalableImageView mall_ic_share_message = new ScalableImageView(getHostContext());
        ScalableImageView mall_ic_share_more = new ScalableImageView(getHostContext());
        pageViews.add(0, mall_ic_share_weixin);
        pageViews.add(1, mall_ic_share_message);
        pageViews.add(2, mall_ic_share_more);
        int size = pageViews.size();
        for (int i = 0; i < size; i++) {
            View view = pageViews.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dp2px(getActivity(), 22), UiUtils.dp2px(getActivity(), 22));
            // Only the last view, index 2, gets a 0 dp right margin, so the 20 dp gaps fall
            // between views and not after the row.
            if (i == pageViews.size() - 1) {
                lp.rightMargin = UiUtils.dp2px(getHostContext(), 0);
            } else {
                lp.rightMargin = UiUtils.dp2px(getHostContext(), 20);
            }
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
            ((ScalableImageView) view).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        new ShowHomeMenuBinder(this, presenter, pageViews, nightStyle).bind();
        return pageViews;
    }

    @Override
    public void finishPage() {
        getActivity().finish();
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
